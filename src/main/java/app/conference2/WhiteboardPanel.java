/*
 * Runs the whiteboard screen of a conference: it binds the toolbar, popups and drawing surface to
 * the activity's views, sends the user's drawing, paging, background and screen-share actions to
 * the inherited controller, and applies the controller's callbacks back onto the views. Two modes
 * exist: MODE_LOCAL fills the display and shows paging, photo, save and exit; MODE_REMOTE overlays
 * an auxiliary video window with a reduced toolbar. The fields currentPage, pageCount and the
 * strokes cache are shared by both the click handlers and the callbacks, and most callbacks ignore
 * events for any page other than currentPage. setMode must run before the toolbar is shown, and
 * onEvent with a code other than 0 or 3 registers this object as the controller's image service.
 */
package app.conference2;

import app.model.MeetingTypes;
import app.model.BackgroundList;
import app.model.BackgroundItem;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.ScreenSize;
import app.model.VideoWindow;
import app.model.WindowParams;
import app.callback.ImageService;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.prefs.ToastUtil;
import app.util.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.api.whiteboard.WhiteboardView;
import com.branevia.conference.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own button clicks, the drawing view's listener events and the controller's
 * image-service callbacks, so all three flows update the same fields on one object.
 */
public class WhiteboardPanel extends ConferenceEventHandler implements
		View.OnClickListener, WhiteboardView.WhiteboardListener,ImageService {
	/**
	 * Request code passed to startActivityForResult by pickImage and checked again in
	 * onActivityPicked; the two must stay equal.
	 */
	public static final int REQUEST_PICK_IMAGE = 2;
	public static final int MODE_LOCAL = 1;
	/**
	 * Modes held in the mode field; the field starts at -1 before setMode runs and is set back to
	 * -1 by exitBoard(false).
	 */
	public static final int MODE_REMOTE = 2;
	private WhiteboardView whiteboardView;
	
	private RelativeLayout boardLayout;
	private ImageView bgImageView;
	private LinearLayout operatorLayout;
	private ImageView revokeButton;
	private ImageView paintButton;
	private ImageView photoButton;
	private ImageView eraserButton;
	private ImageView coordinationButton;
	private ImageView removeButton;
	private ImageView saveButton;
	private ImageView exitButton;
	private ImageView rightButton;
	private ImageView leftButton;

	private LinearLayout pagingLayout;
	private TextView pageText;
	private ImageView screenButton; 
	private ImageView commentsButton;
	private Dialog clearDialog;
	private LinearLayout popLayout;

	/**
	 * Last shape chosen in the paint popup, kept here so that tapping paint after the eraser goes
	 * back to this shape.
	 */
	private MeetingTypes.DrawTool currentGraph = MeetingTypes.DrawTool.CURVE;
	private int pageCount;
	/**
	 * Zero-based index of the shown page; onEvent sets it to -1 in remote mode until the page list
	 * is loaded.
	 */
	private int currentPage = 0;

	private int mode = -1;
	/**
	 * Set from setMode's buttonsEnabled argument; it decides whether the screen button is shown
	 * and whether syncPageIfShared sends anything.
	 */
	private boolean commentsAllowed = false;
	private boolean screenShared = false;
	private boolean remoteControlled = false;
	private boolean commentsOn = false;
	private int offsetX;
	private int offsetY;
	/**
	 * Set from setMode's allowed argument; while true, a plain tap event does not toggle the host
	 * activity's menus.
	 */
	private boolean localMode;
	private boolean toolbarVisible;
	/**
	 * Shapes of the current page as received, used to redraw the surface after a single stroke is
	 * deleted or after setMode clears it.
	 */
	private List<DrawShape> strokes = new ArrayList<>();
	/**
	 * Page limit read once in the constructor from controller.getServerInfo().getRetryCount();
	 * addPage refuses to go past it.
	 */
	private final int maxPages;
	/**
	 * Screen rectangle the whiteboard occupies; layoutOperator pins the toolbar's bottom-right
	 * corner to it and does nothing while it is null.
	 */
	private WindowParams pageLayoutInfo;

	/**
	 * bindViews runs first because every later method reads the view fields it fills; the page
	 * limit is read after it from the controller set up by the super constructor.
	 */
	public WhiteboardPanel(Activity activity) {
		super(activity);
		bindViews();
		maxPages = controller.getServerInfo().getRetryCount();
	}

	private void setStroke(MeetingTypes.DrawTool graph, MeetingTypes.WindowSize size,
			MeetingTypes.MarkerColor color) {
		whiteboardView.setStroke(graph, size, color);
	}

	/**
	 * Deletes the current page after the user confirms, then reapplies full-screen mode since the
	 * dialog can bring system bars back.
	 */
	private void onPagingDeleteConfirm(DialogInterface dialogInterface, int i) {
		deletePage();
		ToastUtil.applyFullScreen(activity);
	}

	/**
	 * Works as a toggle: children are removed first, and if the popup was already showing it is
	 * just hidden, so a second tap on the same button closes it. Otherwise the layout is inflated,
	 * measured and placed centred above the anchor, with both margins clamped at zero. For an
	 * anchor at x=500, width 80, and a popup 300 wide, left is 500 + 40 - 150 = 390.
	 */
	private void showSelectorPopup(View anchorView, int layoutId) {
		popLayout.removeAllViews();
		if (popLayout.getVisibility() == View.VISIBLE) {
			popLayout.setVisibility(View.GONE);
			return;
		}
		popLayout.setVisibility(View.VISIBLE);
		View popView = View.inflate(activity, layoutId, null);
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		int posX = location[0];
		int posY = location[1];
		popLayout.addView(popView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring before layout is what makes getMeasuredWidth and getMeasuredHeight valid for
		// the position maths below.
		popLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popWidth = popLayout.getMeasuredWidth();
		int popHeight = popLayout.getMeasuredHeight();

		int left = posX + anchorView.getWidth() / 2 - popWidth / 2;
		if (left < 0) {
			left = 0;
		}
		int top = posY - popHeight;
		if (top < 0) {
			top = 0;
		}
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)popLayout.getLayoutParams();
		llp.setMargins(left, top, 0, 0);
		popLayout.setLayoutParams(llp);
		popLayout.invalidate();
		// The inflated views now sit in the activity's hierarchy, so activity.findViewById can
		// find them; listeners must be attached on each show because the views are inflated anew
		// every time.
		if (layoutId == R.layout.whiteboard_sel_bg) {
			activity.findViewById(R.id.board_bg_iv_black).setOnClickListener(this);
			activity.findViewById(R.id.board_bg_iv_white).setOnClickListener(this);
			activity.findViewById(R.id.board_bg_iv_photo).setOnClickListener(this);
		} else if (layoutId == R.layout.whiteboard_sel_paint) {
			activity.findViewById(R.id.whiteboard_paint_iv_size_small).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_size_middle).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_size_large).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_red).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_yellow).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_green).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_blue).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_black).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_orange).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_cyan).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_white).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_grey).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_color_purple).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_graph_curve).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_graph_rectangle).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_graph_oval).setOnClickListener(this);
			activity.findViewById(R.id.whiteboard_paint_iv_graph_arrow).setOnClickListener(this);
			// Highlights the current size, colour and shape; these lookups only work while the
			// paint layout is attached.
			refreshSizeSelection();
			refreshColorSelection();
			refreshShapeSelection();
		}
	}

	/**
	 * A null status toggles: the toolbar expands when rightButton is currently GONE. An expanded
	 * toolbar shows rightButton and hides leftButton, and a collapsed one does the reverse, so
	 * rightButton's visibility records the state for the next toggle.
	 */
	private void setToolbarVisible(Boolean status) {
		toolbarVisible = status == null ? rightButton.getVisibility() == View.GONE : status;
		if (toolbarVisible) {
			revokeButton.setVisibility(View.VISIBLE);
			paintButton.setVisibility(View.VISIBLE);
			eraserButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);
			if (mode == MODE_LOCAL) {
				pagingLayout.setVisibility(View.VISIBLE);
				photoButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				exitButton.setVisibility(View.VISIBLE);
			} else {
				pagingLayout.setVisibility(View.GONE);
				photoButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				exitButton.setVisibility(View.GONE);
			}
			// The screen button follows commentsAllowed and the comments button follows
			// screenShared, so comments can only be shown while the screen is shared.
			setScreenVisible(commentsAllowed);
			setCommentsVisible(screenShared);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			// Drawing permission is left alone while remoteControlled, so the owner of the remote
			// control keeps deciding it.
			if (!remoteControlled) {
				whiteboardView.setDrableStatus(true);
			}
		} else {
			popLayout.setVisibility(View.GONE);
			revokeButton.setVisibility(View.GONE);
			paintButton.setVisibility(View.GONE);
			eraserButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.GONE);
			pagingLayout.setVisibility(View.GONE);
			photoButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			setScreenVisible(false);
			setCommentsVisible(false);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			if (!remoteControlled) {
				// Collapsing the toolbar still leaves drawing on in local mode; in remote mode it
				// turns drawing off.
				whiteboardView.setDrableStatus(mode == MODE_LOCAL);
			}
		}
		// Toolbar width changes with the buttons shown, so its position is recomputed after every
		// visibility change.
		layoutOperator();
	}

	/**
	 * Logs the three values and returns the controller's answer; callers change their flags only
	 * when it returns true.
	 */
	private boolean sendPageRequest(int page, int commentsSharing, int comments) {
		Logger.error("同屏-批注-翻页参数", page +" -- "+commentsSharing +" -- "+ comments);
		return controller.sendWhiteboardRequest(page, commentsSharing, comments);
	}

	/**
	 * Returning false leaves the touch unconsumed so it continues to the views beneath the board.
	 */
	private static boolean onBoardTouch(View view, MotionEvent event) {
		return false;
	}

	private void onPagingDeleteCancel(DialogInterface dialogInterface, int i) {
		ToastUtil.applyFullScreen(activity);
	}

	private void setCommentsIcon(boolean on) {
		commentsButton.setImageDrawable(on ? activity.getResources().getDrawable(R.drawable.stop_comments) : activity.getResources().getDrawable(R.drawable.start_comments));
	}

	/**
	 * Refuses once pageCount reaches maxPages; otherwise requests a page with index -1, which
	 * onPageAdded and onPageCountChanged treat as an appended page.
	 */
	private void addPage() {
		if (pageCount >= maxPages) {
			ToastUtil.showToast(activity, R.string.white_board_paging_error_add);
			return;
		}
		controller.requestPage(-1);
	}

	private void setCommentsVisible(boolean visible) {
		commentsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Wraps around: with 3 pages, going back from page 0 gives 3 - 1 = 2. Only the index changes
	 * here; controller.syncPage(true) is then asked to bring that page.
	 */
	private void previousPage() {
		int prevPage = currentPage == 0 ? pageCount : currentPage;
		currentPage = prevPage - 1;
		controller.syncPage(true);
	}

	private void setScreenIcon(boolean on) {
		screenButton.setImageDrawable(on ? activity.getResources().getDrawable(R.drawable.stop_on_screen) : activity.getResources().getDrawable(R.drawable.start_on_screen));
	}

	/**
	 * Wraps forward: with 3 pages, moving on from page 2 gives 0.
	 */
	private void nextPage() {
		currentPage = currentPage == (pageCount - 1) ? 0 : currentPage + 1;
		controller.syncPage(true);
	}

	private void setScreenVisible(boolean visible) {
		screenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The last remaining page can never be deleted; otherwise the current index is sent for
	 * deletion and onPageCountChanged adjusts the index later.
	 */
	private void deletePage() {
		if (pageCount == 1) {
			ToastUtil.showToast(activity, R.string.white_board_paging_error_sub);
			return;
		}
		controller.requestPage(currentPage);
	}

	/**
	 * Has effect only when AppConstants.debugEnabled is set. Turning on shows the screen button
	 * and shows the comments button only if the screen is already shared; turning off resets both
	 * sharing flags and hides both buttons.
	 */
	private void toggleScreenShare(boolean on) {
		if (AppConstants.debugEnabled) {
			if (on) {
				setScreenVisible(true);
				setScreenIcon(screenShared);
				if (!screenShared) {
					return;
				}
				setCommentsVisible(true);
			} else {
				commentsOn = false;
				screenShared = false;
				setScreenVisible(false);
				setCommentsVisible(false);
				setScreenIcon(screenShared);
			}

			setCommentsIcon(commentsOn);
		}
	}

	/**
	 * Clears all ten colour highlights first and then marks the single match, so at most one is
	 * highlighted and none is when the colour is not in the list.
	 */
	private void refreshColorSelection() {
		MeetingTypes.MarkerColor color = whiteboardView.getStrokeColor();
		ImageView red = activity.findViewById(R.id.whiteboard_paint_iv_color_red);
		ImageView yellow = activity.findViewById(R.id.whiteboard_paint_iv_color_yellow);
		ImageView green = activity.findViewById(R.id.whiteboard_paint_iv_color_green);
		ImageView blue = activity.findViewById(R.id.whiteboard_paint_iv_color_blue);
		ImageView blackView = activity.findViewById(R.id.whiteboard_paint_iv_color_black);
		ImageView orange = activity.findViewById(R.id.whiteboard_paint_iv_color_orange);
		ImageView cyan = activity.findViewById(R.id.whiteboard_paint_iv_color_cyan);
		ImageView white = activity.findViewById(R.id.whiteboard_paint_iv_color_white);
		ImageView grey = activity.findViewById(R.id.whiteboard_paint_iv_color_grey);
		ImageView purple = activity.findViewById(R.id.whiteboard_paint_iv_color_purple);
		red.setBackground(null);
		yellow.setBackground(null);
		green.setBackground(null);
		blue.setBackground(null);
		blackView.setBackground(null);
		orange.setBackground(null);
		cyan.setBackground(null);
		white.setBackground(null);
		grey.setBackground(null);
		purple.setBackground(null);
		if (color == MeetingTypes.MarkerColor.RED) {
			red.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.YELLOW) {
			yellow.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.GREEN) {
			green.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.BLUE) {
			blue.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.BLACK) {
			blackView.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.ORANGE) {
			orange.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.CYAN) {
			cyan.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.WHITE) {
			white.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.GREY) {
			grey.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (color == MeetingTypes.MarkerColor.PURPLE) {
			purple.setBackgroundResource(R.drawable.whiteboard_selected);
		}
	}

	/**
	 * Does nothing unless the screen is shared. The request carries the opposite of commentsOn,
	 * and on success commentsOn becomes !on; onClick passes commentsOn, so the flag flips.
	 * Example: commentsOn false sends comments=1 and then sets commentsOn to true.
	 */
	private void toggleComments(boolean on) {
		if (!screenShared) {
			return;
		}
		boolean toggleOn = !commentsOn;
		if (sendPageRequest(currentPage, 1, toggleOn ? 1 : 0)) {
			if (on) {
				commentsOn = false;
			} else {
				commentsOn = true;
			}
			setCommentsIcon(commentsOn);
		} else {
			Toast.makeText(activity, R.string.whiteboard_request_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same reset-then-mark pattern as the colour highlight, driven by currentGraph rather than the
	 * view's stroke.
	 */
	private void refreshShapeSelection() {
		ImageView curve = activity.findViewById(R.id.whiteboard_paint_iv_graph_curve);
		ImageView rectangle = activity.findViewById(R.id.whiteboard_paint_iv_graph_rectangle);
		ImageView oval = activity.findViewById(R.id.whiteboard_paint_iv_graph_oval);
		ImageView arrow = activity.findViewById(R.id.whiteboard_paint_iv_graph_arrow);
		curve.setBackground(null);
		rectangle.setBackground(null);
		oval.setBackground(null);
		arrow.setBackground(null);
		if (currentGraph == MeetingTypes.DrawTool.CURVE) {
			curve.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (currentGraph == MeetingTypes.DrawTool.RECTANGLE) {
			rectangle.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (currentGraph == MeetingTypes.DrawTool.OVAL) {
			oval.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (currentGraph == MeetingTypes.DrawTool.ARROW) {
			arrow.setBackgroundResource(R.drawable.whiteboard_selected);
		}
	}

	/**
	 * sharingStatus is 1 when starting to share and 0 when stopping; drawStatus follows commentsOn
	 * but is forced to 1 when stopping. Example: shared with comments off sends (page, 0, 1); on
	 * success, called with on=true, both flags become false, so stopping sharing also ends
	 * comments.
	 */
	private void toggleScreen(boolean on) {
		int sharingStatus = !screenShared ? 1 : 0;
		int drawStatus = commentsOn ? 1 : 0;
		if (sharingStatus == 0) {
			drawStatus = 1;
		}
		if (sendPageRequest(currentPage, sharingStatus, drawStatus)) {
			if (on) {
				screenShared = false;
				commentsOn = false;
			} else {
				screenShared = true;
			}

			setCommentsVisible(screenShared);
			setCommentsIcon(commentsOn);
			setScreenIcon(screenShared);
			// Comments button visibility changed above, which changes toolbar width.
			layoutOperator();
		} else {
			Toast.makeText(activity, R.string.whiteboard_request_error, Toast.LENGTH_LONG).show();
		}
	}

	private void refreshSizeSelection() {
		MeetingTypes.WindowSize size = whiteboardView.getStrokeSize();
		ImageView small = activity.findViewById(R.id.whiteboard_paint_iv_size_small);
		ImageView middle = activity.findViewById(R.id.whiteboard_paint_iv_size_middle);
		ImageView large = activity.findViewById(R.id.whiteboard_paint_iv_size_large);
		small.setBackground(null);
		middle.setBackground(null);
		large.setBackground(null);
		if (size == MeetingTypes.WindowSize.SMALL) {
			small.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (size == MeetingTypes.WindowSize.MIDDLE) {
			middle.setBackgroundResource(R.drawable.whiteboard_selected);
		} else if (size == MeetingTypes.WindowSize.LARGE) {
			large.setBackgroundResource(R.drawable.whiteboard_selected);
		}
	}

	/**
	 * The board is cleared, including the background image, right after the picker starts; the
	 * chosen file arrives through onActivityPicked.
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
		clearBoard(true);
	}

	/**
	 * Unlike showSelectorPopup this only ever hides, so it is used before actions that must not
	 * leave a popup open.
	 */
	private void hideSelectorPopup() {
		popLayout.removeAllViews();
		if (popLayout.getVisibility() == View.VISIBLE) {
			popLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached from onClick's final else branch for every id not matched there; an id that is not a
	 * colour button changes nothing.
	 */
	private void selectColor(int id) {
		if (id == R.id.whiteboard_paint_iv_color_red) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.RED);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_black) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.BLACK);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_blue) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.BLUE);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_green) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.GREEN);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_yellow) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.YELLOW);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_orange) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.ORANGE);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_cyan) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.CYAN);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_white) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.WHITE);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_grey) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.GREY);
			refreshColorSelection();
		} else if (id == R.id.whiteboard_paint_iv_color_purple) {
			setStroke(currentGraph, null, MeetingTypes.MarkerColor.PURPLE);
			refreshColorSelection();
		}
	}

	/**
	 * Asks the controller to load with index -1; onEvent schedules this after putting remote mode
	 * back to page -1.
	 */
	private void resetPage() {
		controller.loadPage(-1, true);
	}

	/**
	 * Pins the toolbar's bottom-right corner to the page rectangle. Example: a rectangle at x=0,
	 * width 1920, with a toolbar 400 wide gives left = 1520. Skipped when there is no rectangle or
	 * the toolbar is hidden, because a GONE view has no useful measured size.
	 */
	private void layoutOperator() {
		if (pageLayoutInfo == null || operatorLayout.getVisibility() == View.GONE) {
			return;
		}
		operatorLayout.measure(0, 0);
		int opWidth = operatorLayout.getMeasuredWidth();
		int opHeight = operatorLayout.getMeasuredHeight();
		int left = (int) pageLayoutInfo.getX() + pageLayoutInfo.getWidth() - opWidth;
		int top = (int) pageLayoutInfo.getY() + pageLayoutInfo.getHeight() - opHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)operatorLayout.getLayoutParams();
		layoutParams.setMargins(left, top, 0, 0);
		operatorLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Bottom sheet with clear, clear-background and cancel buttons, all routed to onClick;
	 * clear-background exists only in local mode. The window gets y equal to the display height,
	 * width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT), and outside taps do not close it.
	 */
	private void showClearDialog() {
		View view = View.inflate(activity, R.layout.dialog_spinner_whiteboard_clear, null);
		Button clearButton = view.findViewById(R.id.whiteboard_clear_btn_clear);
		clearButton.setOnClickListener(this);
		Button clearBgButton = view.findViewById(R.id.whiteboard_clear_btn_clear_bg_image);
		if(mode == MODE_LOCAL){
			clearBgButton.setVisibility(View.VISIBLE);
			clearBgButton.setOnClickListener(this);
		}else {
			clearBgButton.setVisibility(View.GONE);
		}
		Button cancelButton = view.findViewById(R.id.whiteboard_clear_btn_cancel);
		cancelButton.setOnClickListener(this);
		clearDialog = new Dialog(activity, R.style.dialog_spinner_theme);
		clearDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = clearDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_spinner_animation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		lp.y = point.y;
		lp.width = -1;
		lp.height = -2;
		clearDialog.onWindowAttributesChanged(lp);
		clearDialog.setCanceledOnTouchOutside(false);
		clearDialog.show();
	}

	/**
	 * A page of -1 means an appended page, so currentPage is set to pageCount, the old count being
	 * the new page's index; if the count was already raised, onPageLoaded clamps the index back to
	 * the last page. Errors only show a toast, and SUCCESS is returned in every case.
	 */
	@Override
	public MeetingTypes.OperationResult onPageAdded(int errorCode, int page) {
		if (errorCode == 0) {
			if (page == -1) {
				currentPage = pageCount;
			}
			controller.syncPage(true);
		} else {
			ToastUtil.showToast(activity, ToastUtil.getErrorMessage(errorCode));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * On success the board is cleared, the count taken from the list and currentPage clamped into
	 * range, so with 5 pages and index 7 the label reads "5 / 5". The page's strokes are
	 * requested, and its colour, stored without a leading '#', is prefixed before parsing. The
	 * image is only set when present; otherwise it stays hidden from clearBoard(true).
	 */
	@Override
	public MeetingTypes.OperationResult onPageLoaded(int errorCode, BackgroundList backgrounds) {
		if (errorCode == 0) {
			clearBoard(true);
			pageCount = backgrounds.getTotal();
			if (currentPage > pageCount - 1) {
				currentPage = pageCount - 1;
			}
			pageText.setText((currentPage + 1)+" / "+pageCount);
			whiteboardView.setIndex(currentPage);
			controller.loadPage(currentPage, true);
			BackgroundItem item = (BackgroundItem) backgrounds.getItems().get(currentPage);
			String colorCode = item.getColor();
			boardLayout.setBackgroundColor(Color.parseColor("#" + colorCode));
			Drawable drawable = item.getDrawable();
			if (drawable != null) {
				bgImageView.setImageDrawable(drawable);
				bgImageView.setVisibility(View.VISIBLE);
			}
			syncPageIfShared();
		} else {
			ToastUtil.showToast(activity, ToastUtil.getErrorMessage(errorCode));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Ignores other pages. A null drawable hides the image, and an empty colour leaves the current
	 * board colour in place.
	 */
	@Override
	public MeetingTypes.OperationResult onBackgroundChanged(int pageIndex, String color, Drawable drawable) {
		if (pageIndex != currentPage) {
			return MeetingTypes.OperationResult.SUCCESS;
		}
		if (drawable == null) {
			bgImageView.setVisibility(View.GONE);
		} else {
			bgImageView.setImageDrawable(drawable);
			bgImageView.setVisibility(View.VISIBLE);
		}
		if (!SystemUtils.isEmpty(color)) {
			boardLayout.setBackgroundColor(Color.parseColor("#" + color));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Shapes for the current page are always cached, but drawn now only when immediate is true;
	 * cached shapes are drawn on later redraws.
	 */
	@Override
	public MeetingTypes.OperationResult onStrokesReceived(int pageIndex, List<DrawShape> shapes, boolean immediate) {
		if (pageIndex != currentPage) {
			return MeetingTypes.OperationResult.SUCCESS;
		}
		strokes.addAll(shapes);
		if (immediate) {
			whiteboardView.onRemoteDraw(shapes);
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	@Override
	public MeetingTypes.OperationResult onPageCleared(int pageIndex, boolean notesCleared, boolean imageCleared) {
		if (pageIndex != currentPage) {
			return MeetingTypes.OperationResult.SUCCESS;
		}
		// The cache must be emptied along with the surface, or a later stroke deletion would
		// redraw cleared shapes.
		strokes.clear();
		// imageCleared is passed to clearBoard as onlyBg, so it controls whether the background image
		// is hidden.
		clearBoard(imageCleared);
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Ignored in local mode. START shows and expands the toolbar. STOP also passes through
	 * setToolbarVisible(true), and onStopBoard then hides it and sets toolbarVisible to false.
	 */
	@Override
	public MeetingTypes.OperationResult onToggleAction(MeetingTypes.ToggleAction action) {
		if (mode == WhiteboardPanel.MODE_LOCAL) {
			return MeetingTypes.OperationResult.SUCCESS;
		}
		operatorLayout.setVisibility(action == MeetingTypes.ToggleAction.START ? View.VISIBLE : View.GONE);
		setToolbarVisible(true);
		if (action == MeetingTypes.ToggleAction.STOP) {
			onStopBoard();
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Unlike onStrokesReceived, this has no page check and always draws immediately.
	 */
	@Override
	public MeetingTypes.OperationResult onRemoteStrokes(List<DrawShape> shapes) {
		strokes.addAll(shapes);
		whiteboardView.onRemoteDraw(shapes);
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Resolves the picked content Uri to a file path through the MediaStore DATA column and
	 * uploads that file as the current page's background. Full-screen mode is reapplied in every
	 * case, including a cancelled pick where data is null.
	 */
	public void onActivityPicked(int requestCode, Intent data) {
		if (requestCode == REQUEST_PICK_IMAGE && data != null) {
			Uri uri = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);
			controller.uploadBackground(currentPage, new File(path));
		}
		ToastUtil.applyFullScreen(activity);
	}

	/**
	 * Strokes are always removed from both the surface and the cache; passing true also hides the
	 * background image.
	 */
	public void clearBoard(boolean onlyBg) {
		whiteboardView.clear();
		strokes.clear();
		if (onlyBg) {
			bgImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the first cached stroke with the id and redraws the remainder. The break is needed
	 * because removing from a list inside a for-each would make the next iteration throw
	 * ConcurrentModificationException. When no stroke matches, the cache is dropped and the page
	 * reloaded from the controller.
	 */
	@Override
	public MeetingTypes.OperationResult onStrokeDeleted(int pageIndex, int strokeId) {
		if (pageIndex != currentPage) {
			return MeetingTypes.OperationResult.SUCCESS;
		} else {
			boolean deleted = false;
			for (DrawShape stroke : strokes) {
				if (stroke.getId() == strokeId) {
					strokes.remove(stroke);
					whiteboardView.clear();
					whiteboardView.onRemoteDraw(strokes);
					deleted = true;
					break;
				}
			}

			if (!deleted) {
				strokes.clear();
				whiteboardView.clear();
				controller.loadPage(currentPage, true);
			}

			return MeetingTypes.OperationResult.SUCCESS;
		}
	}

	@Override
	public MeetingTypes.OperationResult onImageInfo(int index, String value) {
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * buttonsEnabled feeds commentsAllowed and allowed feeds localMode. Local mode takes the whole
	 * display as the page rectangle and shows the full toolbar on a white board. Remote mode takes
	 * the H.323 auxiliary layout or the second video surface's window and shows the toolbar only
	 * when controller.canOperate() allows it. The surface is cleared first, so cached strokes are
	 * redrawn at the end.
	 */
	public void setMode(int mode, boolean allowed, boolean buttonsEnabled) {
		commentsAllowed = buttonsEnabled;
		localMode = allowed;
		this.mode = mode;
		whiteboardView.clear();
		popLayout.setVisibility(View.GONE);
		boolean drawStatus = controller.canOperate();
		if (this.mode == MODE_LOCAL) {
			pageLayoutInfo = new WindowParams();
			pageLayoutInfo.setX(0.0F);
			pageLayoutInfo.setY(0.0F);
			final ScreenSize res = SystemUtils.getDisplayInfo(activity);
			pageLayoutInfo.setWidth(res.getWidth());
			pageLayoutInfo.setHeight(res.getHeight());
			whiteboardView.setVisibility(View.VISIBLE);
			operatorLayout.setVisibility(View.VISIBLE);
			whiteboardView.setX(0);
			whiteboardView.setY(0);

			// -1 is MATCH_PARENT for both sizes, so the surface fills its parent in local mode.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            whiteboardView.setLayoutParams(params);
			whiteboardView.refreshDrawableState();
			whiteboardView.invalidate();
            if (!remoteControlled) {
                whiteboardView.setDrableStatus(true);
            }
			boardLayout.setBackgroundColor(Color.WHITE);
			bgImageView.setVisibility(View.GONE);
			pagingLayout.setVisibility(View.VISIBLE);
			photoButton.setVisibility(View.VISIBLE);
			coordinationButton.setVisibility(View.GONE);
			revokeButton.setVisibility(View.VISIBLE);
			paintButton.setVisibility(View.VISIBLE);
			eraserButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			// Refreshes the screen and comments buttons when debugging is enabled; otherwise
			// toggleScreenShare does nothing.
			toggleScreenShare(buttonsEnabled);
			layoutOperator();
		} else {
			if (callSettings == MeetingTypes.ConnectionProtocol.H323) {
				pageLayoutInfo = h323Activity.getAuxLayout();
			} else {
				// Index 1 of the controller's video surfaces supplies the rectangle in every
				// non-H.323 call.
				pageLayoutInfo = ((VideoWindow) controller.getVideoSurfaces().get(1)).getWindowParams();
			}
			whiteboardView.setX(pageLayoutInfo.getX());
			whiteboardView.setY(pageLayoutInfo.getY());
			whiteboardView.setLayoutParams(new RelativeLayout.LayoutParams(pageLayoutInfo.getWidth(), pageLayoutInfo.getHeight()));
			whiteboardView.refreshDrawableState();
			whiteboardView.invalidate();
			operatorLayout.setVisibility(drawStatus ? View.VISIBLE : View.GONE);
			// The toolbar stays expanded only if operating is allowed and it was already expanded
			// before.
			toolbarVisible = drawStatus && rightButton.getVisibility() == View.VISIBLE;
			if (!remoteControlled) {
				whiteboardView.setDrableStatus(toolbarVisible);
			}
			setToolbarVisible(toolbarVisible);
			boardLayout.setBackground(null);
			bgImageView.setVisibility(View.GONE);
			pagingLayout.setVisibility(View.GONE);
			photoButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
		}
		// Cached strokes survive the clear above, so they are redrawn into the moved or resized
		// surface.
		if (!strokes.isEmpty()) {
			whiteboardView.onRemoteDraw(strokes);
		}
	}

	/**
	 * Stored for exitBoard, which only notifies the activity when offsetX is zero.
	 */
	public void setOffset(int left, int top) {
		offsetX = left;
		offsetY = top;
	}

	/**
	 * Event 0 is a tap: it reapplies full screen, then either closes an open popup or, when not in
	 * local mode, toggles the host activity's menus. Event 3 only closes the popup. Every other
	 * code registers this object as the image service and starts showing pages.
	 */
	@Override
	public void onEvent(int event) {
		if (event == 0) {
			ToastUtil.applyFullScreen(activity);
			if (popLayout.getVisibility() == View.VISIBLE) {
				popLayout.setVisibility(View.GONE);
			} else if (!localMode) {
				if (vcsActivity != null) {
					vcsActivity.toggleMenus();
				} else if (h323Activity != null) {
					h323Activity.toggleControls();
				}
			}
		} else if (event == 3) {
			if (popLayout.getVisibility() == View.VISIBLE) {
				popLayout.setVisibility(View.GONE);
			}
		} else {
			controller.setImageService(this);
			if (mode == MODE_LOCAL) {
				// A local board resumes on page 0 after a remote session left the index at -1.
				if (currentPage == -1) {
					currentPage = 0;
				}
				controller.syncPage(true);
			} else {
				currentPage = -1;
				whiteboardView.setIndex(-1);
				Handler handler = new Handler();
				// Handler() binds to the calling thread's looper, so resetPage runs 100 ms later
				// on that same thread.
				handler.postDelayed(this::resetPage, 100);
			}
		}
	}

	@Override
	public MeetingTypes.OperationResult onDrawCommands(List<DrawCommand> commands) {
		return MeetingTypes.OperationResult.SUCCESS;
	}
	
	/**
	 * A zero result asks the controller for the current page again; any other value is shown as an
	 * error toast.
	 */
	@Override
	public MeetingTypes.OperationResult onOperationResult(int result) {
		if (result == 0) {
			controller.syncPage(true);
		} else {
			ToastUtil.showToast(activity, ToastUtil.getErrorMessage(result));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * On failure only the cache is emptied. On success the field is set to the passed list itself,
	 * so later addAll and remove calls work on that list.
	 */
	@Override
	public MeetingTypes.OperationResult onPageStrokes(int result, List<DrawShape> shapes) {
		if (result != 0) {
			strokes.clear();
			return MeetingTypes.OperationResult.SUCCESS;
		}
		strokes = shapes;
		whiteboardView.onRemoteDraw(shapes);
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * -1 adds a page. Otherwise the given index was removed: deleting a page before the current
	 * one shifts the index down so the same page stays shown. Example: 5 pages, current 3, delete
	 * 1 gives 4 pages with current 2. Deleting the current page moves to the previous one, or
	 * stays at 0, and reloads.
	 */
	@Override
	public MeetingTypes.OperationResult onPageCountChanged(int page) {
		if (page == -1) {
			pageCount++;
			
		} else {
			pageCount--;
			if (page == currentPage) {
				if (currentPage > 0) {
					currentPage--;
				}
				controller.syncPage(true);
			} else if (page < currentPage) {
				currentPage--;
			}
		}
		pageText.setText((currentPage+1)+" / "+pageCount);
		return MeetingTypes.OperationResult.SUCCESS;
	}

	public void setCommentsOn(boolean commentsOn) {
		this.commentsOn = commentsOn;
	}

	public void setRemoteControlled(boolean remoteControlled) {
		this.remoteControlled = remoteControlled;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Guards against being called before bindViews has found the drawing view.
	 */
	public void setDrawEnabled(boolean draw) {
		if (whiteboardView != null) {
			whiteboardView.setDrableStatus(draw);
		} else {
			Logger.error("白板", "画笔未初始化");
		}
	}

	/**
	 * Syncs only when the index actually changes, so repeating the same page costs no request.
	 */
	public void setCurrentPage(int currentPage) {
		if (currentPage != this.currentPage) {

			this.currentPage = currentPage;
			controller.syncPage(true);
		}
	}

	/**
	 * Unregisters the image service so no further callbacks arrive, clears the board and cache,
	 * and hangs up. leaveMode=false also resets mode to -1. The VCS activity is told only when
	 * offsetX is 0 and this is the main session; H.323 re-lays out its aux video only when that
	 * source is showing.
	 */
	public void exitBoard(boolean leaveMode) {
		controller.setImageService(null);

		clearBoard(true);
		strokes.clear();
		hangUp();
		if (!leaveMode) {
			mode = -1;
		}
		if (vcsActivity != null && offsetX == 0 && controller.isMainSession()) {
			vcsActivity.onPagesChanged(offsetX, offsetY);
		}
		if (h323Activity != null && h323Activity.getVideoSource() == MeetingTypes.VideoChannel.REMOTE_AUX) {
			h323Activity.layoutAuxVideo(true);
		}

	}
	/**
	 * Looks up every fixed view and makes this object the click and whiteboard listener; the
	 * paging arrows and buttons are wired here but their views are not kept as fields, except the
	 * page label.
	 */
	public void bindViews() {
		boardLayout = activity.findViewById(R.id.board_rl);
		boardLayout.setOnTouchListener((view, motionEvent) -> onBoardTouch(view, motionEvent));
		whiteboardView = activity.findViewById(R.id.board_skpv);
		whiteboardView.setOnWhiteboardListener(this);
		bgImageView = activity.findViewById(R.id.board_iv_bg);
		operatorLayout = activity.findViewById(R.id.whiteboard_ll_operator);
		pagingLayout = activity.findViewById(R.id.whiteboard_ll_paging);
		popLayout = activity.findViewById(R.id.board_ll_pop);
		revokeButton = activity.findViewById(R.id.board_iv_revoke);
		revokeButton.setOnClickListener(this);
		paintButton = activity.findViewById(R.id.board_iv_paint);
		paintButton.setOnClickListener(this);
		photoButton = activity.findViewById(R.id.board_iv_photo);
		photoButton.setOnClickListener(this);
		eraserButton = activity.findViewById(R.id.board_iv_eraser);
		eraserButton.setOnClickListener(this);
		coordinationButton = activity.findViewById(R.id.board_iv_coordination);
		coordinationButton.setOnClickListener(this);
		removeButton = activity.findViewById(R.id.board_iv_remove);
		removeButton.setOnClickListener(this);
		saveButton = activity.findViewById(R.id.board_iv_save);
		saveButton.setOnClickListener(this);
		exitButton = activity.findViewById(R.id.board_iv_exit);
		exitButton.setOnClickListener(this);
		rightButton = activity.findViewById(R.id.board_iv_right);
		rightButton.setOnClickListener(this);
		leftButton = activity.findViewById(R.id.board_iv_left);
		leftButton.setOnClickListener(this);
		activity.findViewById(R.id.board_paging_iv_sub).setOnClickListener(this);
		activity.findViewById(R.id.board_paging_iv_left).setOnClickListener(this);
		pageText = activity.findViewById(R.id.board_paging_iv_page);
		activity.findViewById(R.id.board_paging_iv_right).setOnClickListener(this);
		activity.findViewById(R.id.board_paging_iv_add).setOnClickListener(this);
		screenButton = activity.findViewById(R.id.board_iv_screen);
		screenButton.setOnClickListener(this);
		commentsButton = activity.findViewById(R.id.board_iv_comments);
		commentsButton.setOnClickListener(this);
	}

	/**
	 * Reports the last expanded or collapsed state recorded by setToolbarVisible, setMode or
	 * onStopBoard.
	 */
	public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	/**
	 * One dispatcher for the toolbar, paging, paint popup, background popup and clear dialog
	 * buttons. The nesting puts save last: the left and right arrows toggle the toolbar through
	 * setToolbarVisible(null), and every other id falls into the long chain ending in selectColor.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.board_iv_revoke) {
			hideSelectorPopup();
			controller.revokeStroke(currentPage, true);

		} else if (id == R.id.board_iv_paint) {
			// With the eraser active, tapping paint returns to currentGraph and swaps the
			// highlight instead of opening the paint popup.
			if (whiteboardView.getStrokeGraph() == MeetingTypes.DrawTool.ERASER) {
				setStroke(currentGraph, null, null);
				paintButton.setBackgroundResource(R.color.whiteboard_item_s);
				eraserButton.setBackground(null);
			} else {
				showSelectorPopup(paintButton, R.layout.whiteboard_sel_paint);
			}

		} else if (id == R.id.board_iv_photo) {
			hideSelectorPopup();
			showSelectorPopup(photoButton, R.layout.whiteboard_sel_bg);

		} else {
			if (id == R.id.board_iv_eraser) {
				hideSelectorPopup();
				setStroke(MeetingTypes.DrawTool.ERASER, null, null);
				paintButton.setBackground(null);
				eraserButton.setBackgroundResource(R.color.whiteboard_item_s);

			} else if (id == R.id.board_iv_remove) {
				showClearDialog();

			} else if (id != R.id.board_iv_save) {
				if (id == R.id.board_iv_exit) {
					exitBoard(false);

				} else if (id != R.id.board_iv_right && id != R.id.board_iv_left) {
					if (id == R.id.board_paging_iv_sub) {
						// Page changes are refused with a toast while under remote control.
						if (!remoteControlled) {
							// Only with more than one page is a confirmation shown; with a single
							// page the toast explains why nothing happens.
							if (pageCount != 1) {

								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle(R.string.tips);
								builder.setMessage(R.string.white_board_paging_sub_confirm);
								builder.setPositiveButton(R.string.determine, (dialogInterface, i) -> onPagingDeleteConfirm(dialogInterface, i)).setNegativeButton(R.string.cancel, (dialogInterface, i) -> onPagingDeleteCancel(dialogInterface, i));
								AlertDialog alertDialog = builder.create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
								return;
							}

							ToastUtil.showToast(activity, R.string.white_board_paging_error_sub);
						} else {
							ToastUtil.showToast(activity, R.string.white_board_screen_tips);
						}

					} else if (id == R.id.board_paging_iv_left) {
						if (!remoteControlled) {
							previousPage();
						} else {
							ToastUtil.showToast(activity, R.string.white_board_screen_tips);
						}

					} else if (id == R.id.board_paging_iv_right) {
						if (!remoteControlled) {
							nextPage();
						} else {
							ToastUtil.showToast(activity, R.string.white_board_screen_tips);
						}

					} else if (id == R.id.board_paging_iv_add) {
						if (!remoteControlled) {
							addPage();
						} else {
							ToastUtil.showToast(activity, R.string.white_board_screen_tips);
						}

					} else if (id == R.id.whiteboard_paint_iv_size_small) {
						setStroke(currentGraph, MeetingTypes.WindowSize.SMALL, null);
						refreshSizeSelection();

					} else if (id == R.id.whiteboard_paint_iv_size_middle) {
						setStroke(currentGraph, MeetingTypes.WindowSize.MIDDLE, null);
						refreshSizeSelection();

					} else if (id == R.id.whiteboard_paint_iv_size_large) {
						setStroke(currentGraph, MeetingTypes.WindowSize.LARGE, null);
						refreshSizeSelection();

					} else if (id == R.id.whiteboard_paint_iv_graph_curve) {
						currentGraph = MeetingTypes.DrawTool.CURVE;
						setStroke(currentGraph, null, null);
						refreshShapeSelection();

					} else if (id == R.id.whiteboard_paint_iv_graph_arrow) {
						currentGraph = MeetingTypes.DrawTool.ARROW;
						setStroke(currentGraph, null, null);
						refreshShapeSelection();

					} else if (id == R.id.whiteboard_paint_iv_graph_rectangle) {
						currentGraph = MeetingTypes.DrawTool.RECTANGLE;
						setStroke(currentGraph, null, null);
						refreshShapeSelection();

					} else if (id == R.id.whiteboard_paint_iv_graph_oval) {
						currentGraph = MeetingTypes.DrawTool.OVAL;
						setStroke(currentGraph, null, null);
						refreshShapeSelection();

					} else if (id == R.id.whiteboard_clear_btn_clear) {
						// Clears strokes but keeps the background image visible; the controller
						// call differs from the clear-background branch only in its third
						// argument.
						clearBoard(false);
						controller.clearPage(currentPage, true, false, true);
						clearDialog.cancel();
						ToastUtil.applyFullScreen(activity);

					} else if (id == R.id.whiteboard_clear_btn_clear_bg_image) {
						clearBoard(true);
						controller.clearPage(currentPage, true, true, true);
						clearDialog.cancel();
						ToastUtil.applyFullScreen(activity);
						// Clearing the background also sets the page colour back to white.
						controller.setPageBackground(currentPage,"FFFFFF");

					} else if (id == R.id.whiteboard_clear_btn_cancel) {
						clearDialog.cancel();
						ToastUtil.applyFullScreen(activity);

					} else if (id == R.id.board_bg_iv_white) {
						hideSelectorPopup();
						controller.setPageBackground(currentPage,"FFFFFF");

					} else if (id == R.id.board_bg_iv_black) {
						hideSelectorPopup();
						controller.setPageBackground(currentPage,"000000");

					} else if (id == R.id.board_bg_iv_photo) {
						hideSelectorPopup();
						pickImage();

					} else if (id == R.id.board_iv_screen) {

						// Passing the current flag makes toggleScreen switch to the opposite
						// state.
						toggleScreen(screenShared);
					} else if (id == R.id.board_iv_comments) {
						toggleComments(commentsOn);

					} else {


						// Any id not matched above is treated as a colour button.
						selectColor(id);

					}
					return;
				} else {
					setToolbarVisible(null);

				}
				return;
			} else {
				// Paging, toolbar and popup are hidden while controller.saveBoard(boardLayout)
				// runs and the first two are shown again afterwards; the popup stays closed.
				pagingLayout.setVisibility(View.GONE);
				operatorLayout.setVisibility(View.GONE);
				popLayout.setVisibility(View.GONE);
				controller.saveBoard(boardLayout);
				pagingLayout.setVisibility(View.VISIBLE);
				operatorLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(activity, R.string.save_success);
			}
		}
	}

	/**
	 * Sent only while comments are allowed and the screen is shared, with a commentsSharing value
	 * of 2 and a comments value that is the inverse of commentsOn.
	 */
	public void syncPageIfShared() {
		if (commentsAllowed && screenShared) {
			sendPageRequest(currentPage, 2, !commentsOn ? 1 : 0);
		}
	}

	/**
	 * Leaves local mode, hides toolbar and paging and turns drawing off, unless remote control
	 * decides drawing.
	 */
	public void onStopBoard() {
		localMode = false;
		toolbarVisible = false;
		operatorLayout.setVisibility(View.GONE);
		pagingLayout.setVisibility(View.GONE);
		if (!remoteControlled) {
			whiteboardView.setDrableStatus(false);
		}
	}

	/**
	 * Hiding then showing the surface makes it lay out and draw again after the board and
	 * background image are cleared.
	 */
	public void refreshBoard() {
		clearBoard(true);
		SystemUtils.logDebug("refreshrefreshrefreshrefreshrefresh");
		whiteboardView.setVisibility(View.GONE);
		whiteboardView.setVisibility(View.VISIBLE);
	}
}
