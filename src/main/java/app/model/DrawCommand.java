/*
 * Models one whiteboard command decoded from a JSON message: a line, an erase between two points,
 * or a clear. fromJson picks the action from the "id" field and wraps each coordinate in a
 * ScaledRect together with the sender's width and height. It also turns the palette number into an
 * Android ARGB color. Setters let a caller build a command directly, but setColor stores a palette
 * number where fromJson stores an ARGB value, so what getColor returns depends on which path last
 * wrote the color.
 */
package app.model;

import android.graphics.Color;

import org.json.JSONObject;

import app.model.MeetingTypes.DrawAction;
import app.model.MeetingTypes.PaletteColor;

public class DrawCommand {
    private DrawAction type;
    /**
     * For DRAW_LINE, one entry per point in the message; for ERASE, exactly two, start first and
     * end second.
     */
    private ScaledRect[] points;
    private int size;
    /**
     * Holds an ARGB value after fromJson, but a palette number from 1 to 6 after setColor.
     */
    private int color;
    private boolean deleteBg;
    /**
     * Only setImage fills this; fromJson never does.
     */
    private byte[] image;
    /**
     * The sender's canvas size, passed into every ScaledRect that fromJson builds.
     */
    private int width;
    private int height;

    // Maps a palette index (1-6) to its ARGB color.
    private void resolveColor(int value) {
        // A value outside 1 to 6 returns without writing, so the color keeps its earlier value,
        // which is 0 on a new command. For example, 3 stores Color.RED.
        PaletteColor color;
        if (value == 1) {
            color = PaletteColor.WHITE;
            this.color = Color.WHITE;
            return;
        } else if (value == 2) {
            color = PaletteColor.BLACK;
            this.color = Color.BLACK;
            return;
        } else if (value == 3) {
            color = PaletteColor.RED;
            this.color = Color.RED;
            return;
        } else if (value == 4) {
            color = PaletteColor.BLUE;
            this.color = Color.BLUE;
            return;
        } else if (value == 5) {
            color = PaletteColor.YELLOW;
            this.color = Color.YELLOW;
            return;
        } else if (value == 6) {
            color = PaletteColor.GREEN;
            this.color = Color.GREEN;
            return;
        } else {
            return;
        }
    }

    public int getColor() {
        return this.color;
    }

    /**
     * The id values 1, 2 and 3 select DRAW_LINE, ERASE and CLEAR; any other id leaves every field
     * untouched. Exceptions are caught and printed, so a bad message can leave the command half
     * filled. For example, width and height may be set while points is still null or has null
     * slots.
     */
    public void fromJson(String content) {
        try {
            JSONObject json = new JSONObject(content);
            int value = json.getInt("id");
            DrawAction drawAction = DrawAction.DRAW_LINE;
            if (value == 1) {
                this.type = drawAction;
                this.width = json.getInt("width");
                this.height = json.getInt("height");
                // Points arrive as "x,y" pairs joined by ";". For example, "10,20;30,40" gives two
                // ScaledRect entries built from (10,20) and (30,40). An empty string or a pair
                // without a comma makes parseInt or the index throw, which ends parsing.
                String[] pointStrings = json.getString("point").split(";");
                this.points = new ScaledRect[pointStrings.length];
                for (int index = 0; index < pointStrings.length; index++) {
                    String[] coordinates = pointStrings[index].split(",");
                    ScaledRect point2 = new ScaledRect(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]), this.width, this.height);
                    this.points[index] = point2;
                }
                // The received size is doubled, so a size of 3 is stored as 6.
                this.size = json.getInt("size") * 2;
                resolveColor(json.getInt("color"));
                return;
            }
            DrawAction drawAction2 = DrawAction.ERASE;
            if (value == 2) {
                this.type = drawAction2;
                this.width = json.getInt("width");
                this.height = json.getInt("height");
                // Erase always uses two points: index 0 from start_x/start_y and index 1 from
                // end_x/end_y.
                this.points = new ScaledRect[2];
                ScaledRect point3 = new ScaledRect(json.getInt("start_x"), json.getInt("start_y"), this.width, this.height);
                this.points[0] = point3;
                ScaledRect point4 = new ScaledRect(json.getInt("end_x"), json.getInt("end_y"), this.width, this.height);
                this.points[1] = point4;
                return;
            }
            DrawAction drawAction3 = DrawAction.CLEAR;
            if (value == 3) {
                this.type = drawAction3;
                // A clear carries only the delete_bg flag; points, size and color keep whatever
                // they held before.
                this.deleteBg = json.getBoolean("delete_bg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeleteBg(boolean deleteBg) {
        this.deleteBg = deleteBg;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setPoints(ScaledRect[] points) {
        this.points = points;
    }

    public void setType(DrawAction type) {
        this.type = type;
    }

    public byte[] getImage() {
        return this.image;
    }

    // Stores the palette index (1-6) of a known ARGB color.
    public void setColor(int color) {
        // Any other ARGB value returns without writing, keeping the previous color. For example,
        // Color.BLUE stores 4. The stored value is a palette number, not the ARGB value that was
        // passed in.
        PaletteColor paletteColor;
        if (color == Color.WHITE) {
            paletteColor = PaletteColor.WHITE;
            this.color = 1;
        } else if (color == Color.BLACK) {
            paletteColor = PaletteColor.BLACK;
            this.color = 2;
        } else if (color == Color.RED) {
            paletteColor = PaletteColor.RED;
            this.color = 3;
        } else if (color == Color.BLUE) {
            paletteColor = PaletteColor.BLUE;
            this.color = 4;
        } else if (color == Color.YELLOW) {
            paletteColor = PaletteColor.YELLOW;
            this.color = 5;
        } else if (color == Color.GREEN) {
            paletteColor = PaletteColor.GREEN;
            this.color = 6;
        } else {
            return;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public ScaledRect[] getPoints() {
        return this.points;
    }

    public int getSize() {
        return this.size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public DrawAction getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean getDeleteBg() {
        return this.deleteBg;
    }
}
