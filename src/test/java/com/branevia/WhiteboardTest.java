package com.branevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.constants.AppConstants;
import app.model.MeetingTypes.DrawTool;
import app.model.MeetingTypes.MarkerColor;
import app.model.MeetingTypes.WindowSize;

import com.branevia.activity.VcsActivity;
import com.branevia.api.whiteboard.WhiteboardView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.conference.ConferenceServer;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In a meeting: the whiteboard draws with the chosen tool, colour and width, each stroke reaching the others
 * in the meeting (pen, rectangle, oval, arrow, eraser); undo takes a stroke back; a stroke of another is drawn; the background is set and the board saved;
 * a page is added and a page cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** Pixels of the view that are not blank. */
    static int ink(View view) {
        // Bitmap.createBitmap throws on a zero width or height, so call this only after the view
        // is laid out, as the test awaits first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Only every second pixel in each direction is read: a 200 by 200 view checks 100 × 100 =
        // 10,000 pixels, so the count is about a quarter of the inked area.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // A pixel counts when its alpha byte (the top 8 bits) is not zero, so a fully
                // transparent board counts 0.
                if ((bitmap.getPixel(x, y) >>> 24) != 0) count++;
            }
        }
        return count;
    }

    /** A finger drags over the view from (x1, y1) to (x2, y2). */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        // All events share one down time t: down at t, five moves 10 ms apart, up at t + 60.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The moves step evenly to the end point: from (20, 20) to (120, 90) each step adds 20 and
        // 14, so the first move is at (40, 34) and the fifth at (120, 90).
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs what the touch posted to the main thread, so callers can read ink or messages right
        // after the drag.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawUndoRemoteStrokesAndPages() throws Exception {
        ConferenceServer server = VoteSignTest.meetingServer(host);
        String mtId = server.meeting("800300").id;
        // Bob's client is in the meeting's room and hears what is drawn.
        List<JsonObject> heard = new CopyOnWriteArrayList<>();
        String bob = server.connect("Bob", new ConferenceServer.Client() {
            @Override
            public void received(String json) {
                heard.add(JsonParser.parseString(json).getAsJsonObject());
            }

            @Override
            public void chat(String name, String text) {
            }
        });
        // Sent before the board opens, so Bob is in the room when the first stroke is drawn.
        server.message(bob, "{\"type\":1007,\"mt_id\":\"" + mtId + "\"}");

        VcsActivity vcs = VoteSignTest.inMeetingFromHome(host);
        MeetingTest.more(host, "more_whiteboard");
        WhiteboardView board = vcs.findViewById(id("board_skpv"));
        TextView page = vcs.findViewById(id("board_paging_iv_page"));
        // ink needs a laid-out board, and "1 / 1" shows a single empty page.
        host.await("board ready", () -> board.getWidth() > 0 && "1 / 1".equals(page.getText().toString()));
        assertEquals(0, ink(board));

        // A blue, wide rectangle: drawn here and heard by Bob.
        host.click(id("board_iv_paint"));
        host.click(id("whiteboard_paint_iv_color_blue"));
        host.click(id("whiteboard_paint_iv_size_large"));
        host.click(id("whiteboard_paint_iv_graph_rectangle"));
        drag(board, 20, 20, 120, 90);
        // Type 2010 is the stroke message Bob hears.
        host.await("Bob sees the rectangle", () -> heard.stream().anyMatch(m -> m.get("type").getAsInt() == 2010));
        JsonObject stroke = heard.stream().filter(m -> m.get("type").getAsInt() == 2010).findFirst().get();
        // Tool, colour and size go out as enum ordinals, so reordering DrawTool, MarkerColor or
        // WindowSize changes what is sent.
        assertEquals(DrawTool.RECTANGLE.ordinal(), stroke.get("graph").getAsInt());
        assertEquals(MarkerColor.BLUE.ordinal(), stroke.get("color").getAsInt());
        assertEquals(WindowSize.LARGE.ordinal(), stroke.get("size").getAsInt());
        assertTrue(ink(board) > 0);

        // Undo: the stroke leaves the page.
        host.click(id("board_iv_revoke"));
        host.await("undone", () -> ink(board) == 0);

        // Bob draws a line: it shows here.
        server.message(bob, "{\"type\":1004,\"index\":0,\"graph\":" + DrawTool.CURVE.ordinal()
                + ",\"color\":0,\"size\":1,\"width\":200,\"height\":200,\"coordinates\":\"10,10;60,60;100,20\"}");
        host.await("Bob's line", () -> ink(board) > 0);

        // The other tools: pen, oval, arrow and eraser strokes reach Bob too.
        for (String tool : new String[]{"curve", "oval", "arrow"}) {
            host.click(id("board_iv_paint"));
            host.click(id("whiteboard_paint_iv_graph_" + tool));
            host.click(id("board_iv_paint"));
            drag(board, 30, 100, 150, 160);
        }
        host.click(id("board_iv_eraser"));
        drag(board, 30, 100, 150, 160);
        // Compared as a set of graph values: order and repeated strokes don't matter, only that
        // all four tools were heard.
        host.await("every tool heard", () -> heard.stream().filter(m -> m.get("type").getAsInt() == 2010).map(m -> m.get("graph").getAsInt())
                .collect(Collectors.toSet()).containsAll(Arrays.asList(DrawTool.CURVE.ordinal(), DrawTool.OVAL.ordinal(),
                        DrawTool.ARROW.ordinal(), DrawTool.ERASER.ordinal())));
        // The eraser dragged straight across, along one row, takes ink off too.
        int inked = ink(board);
        // The eraser chosen above is still the tool; the row at y = 130 lies inside the 100 to 160
        // band the earlier strokes covered.
        drag(board, 10, 130, 190, 130);
        assertTrue(ink(board) < inked);

        // A black background, and the board saved as a picture.
        View boardLayout = vcs.findViewById(id("board_rl"));
        host.click(id("board_iv_photo"));
        host.click(id("board_bg_iv_black"));
        host.await("black background", () -> boardLayout.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) boardLayout.getBackground()).getColor() == Color.BLACK);
        host.click(id("board_iv_save"));
        // The save confirms with a toast; its text comes from the app's own strings.
        assertEquals(MeetingTest.text("save_success"), ShadowToast.getTextOfLatestToast());
        String[] saved = new File(AppConstants.StoragePath.DOWNLOAD_DIR).list((dir, name) -> name.startsWith("wb_") && name.endsWith(".jpg"));
        // Exactly one wb_*.jpg must be in the download folder, so a second save or a leftover file
        // fails this check.
        assertEquals(1, saved.length);

        // A second page, then back to the first; clearing it leaves it blank.
        host.click(id("board_paging_iv_add"));
        host.await("two pages", () -> "2 / 2".equals(page.getText().toString()));
        host.click(id("board_paging_iv_left"));
        // The first page must still hold its ink after the move, so pages keep their own strokes.
        host.await("first page", () -> "1 / 2".equals(page.getText().toString()) && ink(board) > 0);
        host.click(id("board_iv_remove"));
        // Clearing goes through a confirm dialog; the page stays as it is until its button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(id("whiteboard_clear_btn_clear")).performClick();
        host.await("cleared", () -> ink(board) == 0);
    }
}
