/*
 * Builds JavaFX chart data: each row of values becomes an XYChart.Series named by the matching
 * series entry, with one data point per item name. The constructor sets a single item name, so
 * getItemCount() is 1 and only each row's first value becomes a point.
 */
package activities;

import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

public class ChartDataBuilder {

    private final String[] itemNames;

    public ChartDataBuilder() {
        itemNames = new String [] { "Items" };
    }

    /**
     * The series array must be at least as long as values, and each row needs getItemCount()
     * entries.
     */
    public ObservableList buildSeries(Object[][] values, String[] series) {
        ObservableList answer = FXCollections.observableArrayList();

        for (int i = 0; i < values.length; i++) {
            ObservableList data = FXCollections.observableArrayList();
            for (int j = 0; j < getItemCount(); j++) {
                data.add(new XYChart.Data(itemNames[j], values[i][j]));
            }

            answer.add(new XYChart.Series(series[i], data));
        }

        return answer;
    }

    public List getItemNames() {
        return Arrays.asList(itemNames);
    }

    public int getItemCount() {
        return itemNames.length;
    }

}
