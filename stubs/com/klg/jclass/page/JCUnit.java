// Stand-in for JClass PageLayout (com.klg.jclass.page, a commercial library not on Maven Central):
// units of measure. Only the members the project calls; a Measure keeps its value in points.
package com.klg.jclass.page;

public class JCUnit {

    public static final JCUnit POINTS = new JCUnit(1.0);
    static final JCUnit INCHES = new JCUnit(72.0);

    final double pointsPerUnit;

    JCUnit(double pointsPerUnit) {
        this.pointsPerUnit = pointsPerUnit;
    }

    static JCUnit forName(String name) {
        if (name != null && name.toLowerCase().startsWith("inch"))
            return INCHES;
        if (name != null && name.toLowerCase().startsWith("cm"))
            return new JCUnit(72.0 / 2.54);
        return POINTS;
    }

    public static class Measure implements Cloneable {
        double points;

        public Measure() {
        }

        public Measure(JCUnit unit, double value) {
            points = value * unit.pointsPerUnit;
        }

        static Measure points(double value) {
            return new Measure(POINTS, value);
        }

        public Measure add(Measure other) {
            if (other != null)
                points += other.points;
            return this;
        }

        public Measure subtract(Measure other) {
            if (other != null)
                points -= other.points;
            return this;
        }

        public Measure multiply(double factor) {
            points *= factor;
            return this;
        }

        public double getAs(JCUnit unit) {
            return points / unit.pointsPerUnit;
        }

        public Object clone() {
            return new Measure(POINTS, points);
        }

        public String toString() {
            return points + "pt";
        }
    }
}
