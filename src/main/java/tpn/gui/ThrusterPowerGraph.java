package tpn.gui;

import java.util.Map;

import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

import smh.thruster;

import tpn.dp.allocation.Thruster;

/**
 * Class to draw the graph of the effective power of each thruster
 */
public class ThrusterPowerGraph {

    ////////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES AND FIELDS
	////////////////////////////////////////////////////////////////////////////

    /**
     * Thrusters of the middleware mapped to the allocation thrusters
     */
    Map<thruster, Thruster> mThrusters;

    ////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     * 
     * @param thrusters thrusters to be drawn
     */
    ThrusterPowerGraph(Map<thruster, Thruster> thrusters) {
        mThrusters = thrusters;
    }

    ////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////

    /**
     * Draw thruster effective power graph
     * 
     * @return scene
     */
    public Scene draw() {
        // Creates the axes and bar chart
        NumberAxis xAxis = new NumberAxis();
        CategoryAxis yAxis = new CategoryAxis();
        BarChart<Number, String> barChart = new BarChart<Number, String>(xAxis, yAxis);
        barChart.setTitle("Thruster Effective Power");
        // Without animation, bars are drawn at their final value right away.
        barChart.setAnimated(false);
        barChart.setLegendVisible(false);
        barChart.setStyle("-fx-background-color: #ffffff");

        // Auto ranging of the X axis is turned off
        xAxis.setAutoRanging(false);
        xAxis.setLabel("Percent");
        yAxis.setLabel("Thruster Name");

        // Define a Series with one data per thruster
        XYChart.Series<Number, String> dataSeries = new XYChart.Series<Number, String>();
        
        // Fill series data
        for (Map.Entry<thruster, Thruster> entry : mThrusters.entrySet())
        {
        	// Get thruster data
        	thruster key = entry.getKey();
    		Thruster value = entry.getValue();
            // Current power as a fraction of maximum power times 100, so a thruster running at
            // exactly its maximum gives 100.
            double percent = key.get_current_power() / value.getMaxPower() * 100.0;
            XYChart.Data<Number, String> data = new XYChart.Data<Number, String>(percent, value.getLabel());
            dataSeries.getData().add(data);
    		
            // Change the color used to draw the bar
            if (data.getNode() != null) {
                if (percent < 60) {
                    data.getNode().setStyle("-fx-bar-fill: #7cfc00;");
                }
                else if (60 <= percent && percent < 80) {
                    data.getNode().setStyle("-fx-bar-fill: #7cfc00;");
                }
                else {
                    data.getNode().setStyle("-fx-bar-fill: #ff0000;");
                }
            }
        }

        // Add series to chart
        barChart.getData().addAll(dataSeries);

        // Change color of the bars
        for (XYChart.Series<Number, String> series : barChart.getData()) {
            for (XYChart.Data<Number, String> data : series.getData()) {
                double percent = data.getXValue().doubleValue();
                if (percent < 60) {
                    data.getNode().setStyle("-fx-bar-fill: #7cfc00;");
                }
                else if (60 <= percent && percent < 80) {
                    data.getNode().setStyle("-fx-bar-fill: #ffff00;");
                }
                else {
                    data.getNode().setStyle("-fx-bar-fill: #ff0000;");
                }
            }
        }

        // Create scene
        Scene scene = new Scene(barChart, Color.WHITE);
        return scene;
    }
}
