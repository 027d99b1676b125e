/*
 * Represents one annotation shape that is read from JSON and written back to it. Enum fields
 * travel as ordinals: graph, color and size index DrawTool, MarkerColor and WindowSize. CURVE and
 * FLUORESCENCE shapes carry a list of points encoded as ";"-joined tokens, and every other tool
 * carries only a start and an end point. The constructor and toJson both branch on that split, so
 * they must be changed together. Coordinates are wrapped in ScaledRect with the shape's width and
 * height.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.constants.SystemUtils;
import app.model.MeetingTypes.DrawTool;
import app.model.MeetingTypes.MarkerColor;
import app.model.MeetingTypes.WindowSize;

public class DrawShape {
    private int width;
    /**
     * Stays 0 when the JSON has no "id" key.
     */
    private int id;
    private int height;
    private DrawTool graph;
    private WindowSize size;
    /**
     * Filled only for CURVE and FLUORESCENCE; null for other tools unless set.
     */
    private List<ScaledRect> points;
    /**
     * Filled only for tools other than CURVE and FLUORESCENCE, together with endPoint.
     */
    private ScaledRect startPoint;
    private ScaledRect endPoint;
    private MarkerColor color;
    /**
     * Supplied by the caller rather than read from JSON, and toJson does not write it.
     */
    private int index;

    /**
     * Leaves every field unset. toJson needs graph, color and size, plus either points or the
     * start and end points for that graph, so set these before calling it.
     */
    public DrawShape() {
    }

    /**
     * A missing color defaults to RED and a missing size to MIDDLE, while graph, width and height
     * are required. A missing key, an out-of-range ordinal or a bad coordinate throws, and the
     * error is only logged, leaving the shape half filled. For example, if graph is valid but
     * width is missing, width and height stay 0 and no points are set.
     */
    public DrawShape(JSONObject object, int index) {
        try {
            this.index = index;
            int value = object.getInt("graph");
            // values()[value] throws ArrayIndexOutOfBoundsException for a negative or too-large
            // ordinal, which the catch below handles.
            graph = DrawTool.values()[value];
            color = MarkerColor.RED;
            if (object.has("id")) {
                id = object.getInt("id");
            }
            if (object.has("color")) {
                value = object.getInt("color");
                color = MarkerColor.values()[value];
            }
            size = WindowSize.MIDDLE;
            if (object.has("size")) {
                value = object.getInt("size");
                size = WindowSize.values()[value];
            }
            width = object.getInt("width");
            height = object.getInt("height");
            if (graph != DrawTool.CURVE && graph != DrawTool.FLUORESCENCE) {
                startPoint = new ScaledRect(object.getInt("start_x"), object.getInt("start_y"), width, height);
                endPoint = new ScaledRect(object.getInt("end_x"), object.getInt("end_y"), width, height);
                return;
            }
            // For example, "5,6;7,8" yields points built from (5,6) and (7,8). Each token needs a
            // comma, and any text after a second comma is ignored.
            String coordinates = object.getString("coordinates");
            String[] tokens = coordinates.split(";");
            points = new ArrayList<>();
            for (String token : tokens) {
                String[] coords = token.split(",");
                int x = Integer.parseInt(coords[0]);
                int y = Integer.parseInt(coords[1]);
                ScaledRect point = new ScaledRect(x, y, width, height);
                points.add(point);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Logs the whole input object and the exception message so the failing payload can be
            // inspected.
            SystemUtils.logDebug("ererer==>" + object.toString());
            SystemUtils.logDebug("eee==>" + exception.getMessage());
        }
    }

    public MarkerColor getColor() {
        return color;
    }

    /**
     * Takes the ordinal form used in JSON. Nothing catches an out-of-range value here, so it
     * throws to the caller.
     */
    public void setColor(int value) {
        color = MarkerColor.values()[value];
    }

    public void setEndPoint(ScaledRect endPoint) {
        this.endPoint = endPoint;
    }

    public void setColor(MarkerColor color) {
        this.color = color;
    }

    public void setGraph(DrawTool graph) {
        this.graph = graph;
    }

    public void setSize(WindowSize size) {
        this.size = size;
    }

    public void setPoints(List<ScaledRect> points) {
        this.points = points;
    }

    public ScaledRect getEndPoint() {
        return endPoint;
    }

    /**
     * Same ordinal rule as setColor(int): an index outside DrawTool.values() throws to the caller.
     */
    public void setGraph(int value) {
        graph = DrawTool.values()[value];
    }

    public void setStartPoint(ScaledRect startPoint) {
        this.startPoint = startPoint;
    }

    public DrawTool getGraph() {
        return graph;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Same ordinal rule: an index outside WindowSize.values() throws to the caller.
     */
    public void setSize(int value) {
        size = WindowSize.values()[value];
    }

    public List<ScaledRect> getPoints() {
        return points;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public WindowSize getSize() {
        return size;
    }

    public ScaledRect getStartPoint() {
        return startPoint;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Writes the same keys the constructor reads, so parsing the output restores every field
     * except index. It builds a Gson JsonObject through SystemUtils.putSafe, unlike the org.json
     * parser in the constructor.
     */
    public com.google.gson.JsonObject toJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        SystemUtils.putSafe(json, "id", id);
        SystemUtils.putSafe(json, "graph", graph.ordinal());
        SystemUtils.putSafe(json, "color", color.ordinal());
        SystemUtils.putSafe(json, "size", size.ordinal());
        SystemUtils.putSafe(json, "width", width);
        SystemUtils.putSafe(json, "height", height);
        if (graph == DrawTool.CURVE || graph == DrawTool.FLUORESCENCE) {
            // Each point's toString supplies one token, and the trailing ";" is then removed, so
            // two points give "a;b" and an empty list gives an empty string.
            StringBuffer buffer = new StringBuffer();
            Iterator<ScaledRect> iterator = points.iterator();
            while (iterator.hasNext()) {
                buffer.append(iterator.next().toString()).append(";");
            }
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            String value = buffer.toString();
            SystemUtils.putSafe(json, "coordinates", value);
        } else {
            SystemUtils.putSafe(json, "start_x", startPoint.getX());
            SystemUtils.putSafe(json, "start_y", startPoint.getY());
            SystemUtils.putSafe(json, "end_x", endPoint.getX());
            SystemUtils.putSafe(json, "end_y", endPoint.getY());
        }
        return json;
    }
}
