/*
 * Represents an affine map on n-dimensional vectors as an n×n matrix plus an offset vector, so
 * applying it gives M·x + v. multiplyVector applies a map, concatMatrix composes two, and
 * multiplyColor, rgb2ycbcr and ycbcr2rgb apply 3-dimensional maps to colour values scaled to 0..1
 * and clamp the results. Maps round-trip through the text form "(matrix entries row by row)(offset
 * entries)" via toString, fromString and the String constructor.
 */
package zennotra.tb2basics;

import java.awt.Color;
import java.util.Arrays;

/** Helper class to provide multiplication functionality, esp. to color correction.
 */
public class Matrix {

    /**
     * Fixed coefficients and offsets of the two colour conversions, used only through the yc2rgb
     * and rgb2yc instances below.
     */
    private static final double[][] yc2rgbMat = {{1.164383, 0.000000, 1.792742},
        {1.164383, -0.213250, -0.532910},
        {1.164383, 2.112402, 0.000000}};
    private static final double[] yc2rgbVec = {-0.969145, 0.300306, -1.128975};
    private static final double[][] rgb2ycMat = {{0.182586, 0.61423, 0.062008},
        {-0.100645, -0.338570, 0.439215},
        {0.439215, -0.398941, -0.040273}};
    private static final double[] rgb2ycVec = {0.0625, 0.5, 0.5};

    /** identity matrix (dimension 3) with zero offset vector */
    public final static Matrix id3 = new Matrix(3);
    /**
     * Shared instances whose arrays are public fields, so a change made through them affects every
     * caller.
     */
    public final static Matrix yc2rgb = new Matrix(yc2rgbMat, yc2rgbVec);
    public final static Matrix rgb2yc = new Matrix(rgb2ycMat, rgb2ycVec);

    /**
     * Side length of the square matrix and length of the offset; every index check compares
     * against it.
     */
    private int dim;
    public double[][] matrixArray = null;
    public double[] vectorArray = null;

    /**
     * Sizes below 1 become 1; the map starts as identity with a zero offset.
     */
    public Matrix(int dim) {
        this.dim = dim;
        if (this.dim < 1) {
            this.dim = 1;
        }
        matrixArray = new double[this.dim][this.dim];
        vectorArray = new double[this.dim];
        identityMatrix();
    }

    /**
     * The dimension comes from the offset's length; the given matrix must have at least that many
     * rows and columns, and its values are copied into fresh arrays.
     */
    public Matrix(double[][] matrixArray, double[] vectorArray) {
        this.dim = vectorArray.length;
        this.matrixArray = new double[this.dim][this.dim];
        this.vectorArray = new double[this.dim];
        fillMatrix(matrixArray, vectorArray);
    }

    /**
     * Infers the dimension from the count of values, since n needs n*n + n. For example, 12 values
     * give floor(sqrt(12)) = 3 and 9 + 3 = 12, a 3×3 map; 5 values give 2, but 4 + 2 = 6, so the
     * 1×1 identity is used.
     */
    public Matrix(String s) {
        String tmp = s;
        tmp = tmp.replace(")(", ",");
        tmp = tmp.replace("(", "");
        tmp = tmp.replace(")", "");
        String[] vals = tmp.split(",");
        int testDim = (int) Math.floor(Math.sqrt(vals.length));
        if (testDim * testDim + testDim != vals.length) {
            // unparsable format: fall back to 1x1 identity
            this.dim = 1;
            this.matrixArray = new double[this.dim][this.dim];
            this.vectorArray = new double[this.dim];
            identityMatrix();
        } else {
            this.dim = testDim;
            this.matrixArray = new double[this.dim][this.dim];
            this.vectorArray = new double[this.dim];
            identityMatrix();
            // Here the count already fits, so fromString fills every entry, and any value that
            // fails to parse becomes 0.0.
            this.fromString(s);
        }
    }

    /**
     * Exact comparison of the dimension, every offset entry and every matrix entry, so values
     * differing only in the last bit are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Matrix) {
            Matrix m = (Matrix) obj;
            if (m.dim != this.dim) {
                return false;
            }

            for (int row = 0; row < this.dim; row++) {
                if (m.vectorArray[row] != this.vectorArray[row]) {
                    return false;
                }
                for (int col = 0; col < this.dim; col++) {
                    if (m.matrixArray[row][col] != this.matrixArray[row][col]) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.dim;
        hash = 53 * hash + (this.matrixArray != null ? Arrays.deepHashCode(this.matrixArray) : 0);
        hash = 53 * hash + (this.vectorArray != null ? Arrays.hashCode(this.vectorArray) : 0);
        return hash;
    }

    /**
     * Out-of-range indices read as 0.0 instead of throwing; the setters ignore them likewise.
     */
    public double getMatrixEntry(int row, int col) {
        if ((row >= this.dim) || (row < 0) || (col >= this.dim) || (col < 0)) {
            return 0.0;
        } else {
            return this.matrixArray[row][col];
        }
    }

    public void setMatrixEntry(double val, int row, int col) {
        if ((row >= this.dim) || (row < 0) || (col >= this.dim) || (col < 0)) {
            return;
        } else {
            this.matrixArray[row][col] = val;
        }
    }

    public double getVectorEntry(int row) {
        if ((row >= this.dim) || (row < 0)) {
            return 0.0;
        } else {
            return this.vectorArray[row];
        }
    }

    public void setVectorEntry(double val, int row) {
        if ((row >= this.dim) || (row < 0)) {
            return;
        } else {
            this.vectorArray[row] = val;
        }
    }

    public Matrix identityMatrix() {
        for (int row = 0; row < this.dim; row++) {
            vectorArray[row] = 0.0;
            for (int col = 0; col < this.dim; col++) {
                if (col == row) {
                    this.matrixArray[row][col] = 1.0;
                } else {
                    this.matrixArray[row][col] = 0.0;
                }
            }
        }
        return this;
    }

    public Matrix fillMatrix(double[][] matrixArray, double[] vectorArray) {
        for (int row = 0; row < this.dim; row++) {
            this.vectorArray[row] = vectorArray[row];
            for (int col = 0; col < this.dim; col++) {
                this.matrixArray[row][col] = matrixArray[row][col];
            }
        }
        return this;
    }

    /**
     * Composes two maps so the result applies m first and this second: matrix this.M·m.M, offset
     * this.M·m.v + this.v. With differing dimensions, m itself is returned, not a copy.
     */
    public Matrix concatMatrix(Matrix m) {
        if (m.dim != this.dim) {
            return m;
        }
        Matrix result;
        // Starts as identity, so the next loop zeroes it before products are summed in.
        result = new Matrix(this.dim);
        // clear result-matrix
        for (int row = 0; row < this.dim; row++) {
            for (int col = 0; col < this.dim; col++) {
                result.matrixArray[row][col] = 0.0;
            }
        }

        for (int row = 0; row < this.dim; row++) {
            for (int col = 0; col < this.dim; col++) {
                for (int i = 0; i < this.dim; i++) {
                    // first dimension = row ; second = col
                    result.matrixArray[row][col] += this.matrixArray[row][i] * m.matrixArray[i][col];
                }
            }
        }

        // Offset of the composition; e.g. in one dimension with this = 2x+1 and m = 3x+4, the
        // composition is 2·(3x+4)+1 = 6x+9, and this loop gives 1 + 2·4 = 9.
        for (int row = 0; row < this.dim; row++) {
            result.vectorArray[row] = this.vectorArray[row];
            for (int i = 0; i < this.dim; i++) {
                // first dimension = row ; second = col
                result.vectorArray[row] += this.matrixArray[row][i] * m.vectorArray[i];
            }
        }

        return result;
    }

    /**
     * Returns M·vector + offset in a new array; a vector of the wrong length yields zeros of that
     * length instead of an error.
     */
    public double[] multiplyVector(double[] vector) {
        double[] erg = new double[vector.length];
        double sum;
        if (vector.length != this.dim) {
            for (int row = 0; row < vector.length; row++) {
                erg[row] = 0.0;
            }
        } else {
            for (int row = 0; row < this.dim; row++) {
                sum = 0.0;
                for (int i = 0; i < this.dim; i++) {
                    sum += this.matrixArray[row][i] * vector[i];
                }
                erg[row] = sum + this.vectorArray[row];
            }
        }
        return erg;
    }

    /**
     * Only 3-dimensional maps apply, others give black. Channels are scaled to 0..1, mapped,
     * clamped to 0..1 and scaled back to 0..255 with truncation; e.g. id3 on pure red maps 1.0
     * back to 255.
     */
    public Color multiplyColor(Color rgb) {
        if (dim != 3) {
            return Color.black;
        }

        double[] vrgb = new double[3];
        vrgb[0] = (double) rgb.getRed() / 255.0;
        vrgb[1] = (double) rgb.getGreen() / 255.0;
        vrgb[2] = (double) rgb.getBlue() / 255.0;

        double[] vres = this.multiplyVector(vrgb);

        // correct to max
        for (int i = 0; i < 3; i++) {
            if (vres[i] < 0) {
                vres[i] = 0;
            }
            if (vres[i] > 1) {
                vres[i] = 1;
            }
        }

        return new Color((int) (vres[0] * 255.0), (int) (vres[1] * 255.0), (int) (vres[2] * 255.0));
    }

    /**
     * Uses the static rgb2yc map regardless of this instance, with input and output in 0..1 and
     * results clamped; e.g. black (0,0,0) gives the offset (0.0625, 0.5, 0.5).
     */
    public double[] rgb2ycbcr(double[] rgb) {
        double[] tmp = rgb2yc.multiplyVector(rgb);
        for (int i = 0; i < 3; i++) {
            if (tmp[i] < 0.0) {
                tmp[i] = 0.0;
            }
            if (tmp[i] > 1.0) {
                tmp[i] = 1.0;
            }
        }
        return tmp;
    }

    /**
     * Uses the static yc2rgb map regardless of this instance and clamps to 0..1; applied to
     * (0.0625, 0.5, 0.5), each channel comes out near 0, so black survives the round trip within
     * rounding.
     */
    public double[] ycbcr2rgb(double[] ycbcr) {
        double[] tmp = yc2rgb.multiplyVector(ycbcr);
        for (int i = 0; i < 3; i++) {
            if (tmp[i] < 0.0) {
                tmp[i] = 0.0;
            }
            if (tmp[i] > 1.0) {
                tmp[i] = 1.0;
            }
        }

        return tmp;
    }

    /**
     * Overwrites entries from text in toString's form without changing the dimension: matrix
     * entries come row by row, then the offset. If the value count is not dim*dim + dim, nothing
     * changes, and values that fail to parse become 0.0.
     */
    public Matrix fromString(String s) {
        String tmp = s;
        tmp = tmp.replace(")(", ",");
        tmp = tmp.replace("(", "");
        tmp = tmp.replace(")", "");
        String[] vals = tmp.split(",");
        if (vals.length != dim * dim + dim) {
            return this;
        }
        int i = 0;
        for (int row = 0; row < this.dim; row++) {
            for (int col = 0; col < this.dim; col++) {
                try {
                    this.matrixArray[row][col] = Double.valueOf(vals[i]);
                } catch (Exception e) {
                    this.matrixArray[row][col] = 0.0;
                }
                i++;
            }
        }

        for (int row = 0; row < this.dim; row++) {
            try {
                this.vectorArray[row] = Double.valueOf(vals[i]);
            } catch (Exception e) {
                this.vectorArray[row] = 0.0;
            }
            i++;
        }
        return this;
    }

    /**
     * Writes three decimals per entry, so finer precision is lost. A locale may format with a
     * decimal comma, which is turned into a point so it cannot clash with the list commas. The 2×2
     * identity gives (1.000,0.000,0.000,1.000)(0.000,0.000).
     */
    @Override
    public String toString() {
        String res = "(";
        for (int rows = 0; rows < this.dim; rows++) {
            for (int cols = 0; cols < this.dim; cols++) {
                res = res.concat(String.format("%.3f", this.matrixArray[rows][cols]).trim().replace(',', '.'));
                if (rows != this.dim - 1 || cols != this.dim - 1) {
                    res = res.concat(",");
                }
            }
        }
        res = res.concat(")(");
        for (int rows = 0; rows < this.dim; rows++) {
            res = res.concat(String.format("%.3f", this.vectorArray[rows]).trim().replace(',', '.'));
            if (rows != this.dim - 1) {
                res = res.concat(",");
            }
        }
        res = res.concat(")");
        return res;
    }

    /**
     * Compares two texts by parsing both, so "(1,0,0,1)(0,0)" equals the 2×2 identity's toString;
     * two texts that both fail to parse both become the 1×1 identity and so compare equal.
     */
    public static boolean equalStrings(String a, String b) {
        Matrix ma = new Matrix(a);
        Matrix mb = new Matrix(b);
        return ma.equals(mb);
    }
}
