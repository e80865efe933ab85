/*
 * Stores a fixed number of slots, each pairing a value of type T with a Point, plus one Color for
 * the whole set, which defaults to light gray. Values start null and points start at (0,0); size
 * returns the capacity, not the number of slots filled.
 */
package tsx.utility;

import java.awt.Color;
import java.awt.Point;

public class PointSet<T> {
    private Color color;
    private T[] values;
    private Point[] points;
    
    private PointSet() {
    }
    
    public PointSet(int capacity) {
        this(capacity, Color.LIGHT_GRAY);
    }
    
    public PointSet(int capacity, Color color) {
        this.color = color;
        values = (T[])new Object[capacity];
        points = new Point[capacity];
        for(int i = 0; i < points.length; ++i)
            points[i] = new Point();
    }
    
    /**
     * Replaces the Point object, unlike movePoint, which changes the existing one. A caller still
     * holding the old Point sees movePoint updates but not this one.
     */
    public void setCoords(int pos, int x, int y) {
        points[pos] = new Point(x, y);
    }
    
    public void setValue(int pos, T value) {
        values[pos] = value;
    }
    
    public T getValue(int pos) {
        return values[pos];
    }
    
    public void movePoint(int pos, int x, int y) {
        points[pos].move(x, y);
    }
    
    public void setPoint(int pos, T value, Point point) {
        setValue(pos, value);
        points[pos] = point;
    }
    
    public void setPoint(int pos, T value, int x, int y) {
        setValue(pos, value);
        setCoords(pos, x, y);
    }
    
    public Point getPoint(int pos) {
        return points[pos];
    }
    
    public int getX(int pos) {
        return points[pos].x;
    }
    
    public int getY(int pos) {
        return points[pos].y;
    }
    
    public int size() {
        return values.length;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the values
     */
    public T[] getValues() {
        // Returns the internal array itself, so writes through it change this set.
        return values;
    }

    /**
     * @return the points
     */
    public Point[] getPoints() {
        // Returns the internal array; replacing or moving its Points changes this set.
        return points;
    }
}
