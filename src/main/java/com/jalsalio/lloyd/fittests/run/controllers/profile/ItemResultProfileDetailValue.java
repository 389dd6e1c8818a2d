/*
 * Feeds a ListView from a mixed list in which String markers choose header layouts and String[]
 * entries become date/value rows. getView checks each entry's runtime class: a "Header_1" marker
 * fills average, maximum and minimum fields from ResultBDD and TPTest data for the run values, a
 * "Header_2" marker embeds a line chart built by generationHistogrammeLastValue, and a String[]
 * fills one row. The chart reads every entry from index 2 onward, so each of those must be a
 * String[]. Unit scaling in the run header follows booleans stored in the "parametrage" shared
 * preferences.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Extends ArrayAdapter<String> only for its row count; the real entries live in _items_list, and
 * the superclass array holds nothing but nulls.
 */
public class ItemResultProfileDetailValue extends ArrayAdapter<String>
{
  private final Context context;
	/**
	 * Each entry is either a String marker or a String[] row with the date at 0, the value at 1, a
	 * tag at 2 and a unit suffix at 3.
	 */
	private final ArrayList<Object> _items_list;
	private final DefaultActivity _activity;
	/**
	 * Selects what the Header_1 layout shows: the cmj, sj and cmj_as keys leave it unfilled,
	 * value_1_run shows VMax figures and value_2_run shows AMax figures.
	 */
	String _valueTest;
	Profile _currentProfile;
	
	public ItemResultProfileDetailValue(Context context, int resourceId, ArrayList<Object> items, DefaultActivity activity, TestSessions currentTest, String valueTest, Profile profile)
	{
		// An array of items.size() nulls makes getCount match _items_list, while getView never
		// reads the superclass data.
		super(context, resourceId, new String[items.size()]);
		this._activity = activity;
		this.context = context;
		this._items_list = items;
		this._valueTest = valueTest;
		this._currentProfile = profile;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every call inflates a new view and ignores convertView, so each row is built from
		// scratch on every bind.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		
		// Compares the simple class name, so any entry that is not a String is cast to String[]
		// and shown as a data row.
		if (!(_items_list.get(position).getClass().getSimpleName().equals("String")))
		{
			rowView = inflater.inflate(R.layout.item_profile_detail_value, parent, false);
			
			String[] rowValues = (String[]) _items_list.get(position);
			// The third field is not displayed; it is attached to the row view as its tag.
			rowView.setTag(rowValues[2]);
			 				
			final TextView textview_profile_detail_date = (TextView) rowView.findViewById(R.id.textview_profile_detail_date);
			final TextView textview_profile_detail_value_for_date = (TextView) rowView.findViewById(R.id.textview_profile_detail_value_for_date);
			
			textview_profile_detail_date.setText(rowValues[0]);
			// Value and unit are joined with no separator, so "12,4" and " m" give "12,4 m"; any
			// spacing must come from the stored suffix.
			textview_profile_detail_value_for_date.setText(rowValues[1]+rowValues[3]);
		}
		else
		{
		String test = (String) _items_list.get(position);
    	if (test.equals("Header_1"))
    	{
    		rowView = inflater.inflate(R.layout.item_profile_detail_value_header_1, parent, false);
    		
    		final TextView textview_profile_view_header_1_moyenne_value = (TextView) rowView.findViewById(R.id.textview_profile_view_header_1_moyenne_value);
    		final TextView textview_profile_view_header_1_maximum_value = (TextView) rowView.findViewById(R.id.textview_profile_view_header_1_maximum_value);
    		final TextView textview_profile_view_header_1_minimum = (TextView) rowView.findViewById(R.id.textview_profile_view_header_1_minimum);
    		final TextView textview_profile_view_header_1_minimum_value = (TextView) rowView.findViewById(R.id.textview_profile_view_header_1_minimum_value);
    		
    		// Jump-test keys get the bare header layout with none of its figures set.
    		if (_valueTest.equals("value_1_cmj") || _valueTest.equals("value_2_cmj") || _valueTest.equals("value_3_cmj")  || _valueTest.equals("value_1_sj") || _valueTest.equals("value_2_sj") || _valueTest.equals("value_3_sj") || _valueTest.equals("value_1_cmj_as") || _valueTest.equals("value_2_cmj_as") || _valueTest.equals("value_3_cmj_as"))
    		{}
    		else
    		{
    			// Only the two run keys fill figures; any other key also leaves the header
    			// unfilled.
    			if (_valueTest.equals("value_1_run") || _valueTest.equals("value_2_run"))
        		{
    				// Each lookup also accepts the combined AMax/VMax test type, so a combined
    				// session counts toward both the acceleration and the speed figures.
    				int id_testAmax[] = {TestSessionsBDD.customRunAMax, TestSessionsBDD.customRunAMaxVMax};
		    		int id_testVmax[] = {TestSessionsBDD.customRunVMax, TestSessionsBDD.customRunAMaxVMax};
		    			    		
    				TestSessions t_run = new TestSessions();
		    		t_run.setType(TestSessionsBDD.customRun);
		    		// A throwaway customRun session is enough to obtain the TPTest that supplies
		    		// getMaxValues and localizedMesureUnit below.
		    		TPTest info_run = TPTest.getTestActivity(t_run);
		    		
		    		final Result results_Amax = ResultBDD.getLastResultWithTestTypeAndProfileID(id_testAmax, _currentProfile.getId());
		    		ArrayList<Double> maxApp_Amax = new ArrayList<Double>();
					for (String s : info_run.getMaxValues(results_Amax))
					{
						// Stored values may use a comma decimal separator; swapping it for a dot
						// lets Double.valueOf parse "7,35" as 7.35.
						maxApp_Amax.add(Double.valueOf(s.replace(",", ".")));
					}
					
					TestSessions t_run_Vmax = new TestSessions();
		    		t_run_Vmax.setType(TestSessionsBDD.customRun);
		    		TPTest info_run_Vmax = TPTest.getTestActivity(t_run_Vmax);
		    		
					final Result results_Vmax = ResultBDD.getLastResultWithTestTypeAndProfileID(id_testVmax, _currentProfile.getId());
		    		ArrayList<Double> maxApp_Vmax = new ArrayList<Double>();
					for (String s : info_run_Vmax.getMaxValues(results_Vmax))
					{
						maxApp_Vmax.add(Double.valueOf(s.replace(",", ".")));
					}
		    		
					
					
					// value_2_run takes this branch and shows AMax figures; value_1_run takes the
					// else branch with VMax figures.
					if (!_valueTest.equals("value_1_run"))
		    		{
    					if (results_Amax != null)
    					{
    						final String dateValue = DateFormat.getDateInstance().format(new Date(TestSessionsBDD.getTestSessionWithID(String.valueOf(results_Amax.getIdTest())).getDate()));
    						
    						// The maximum is read from index 0 and the average from index 2 of
    						// this list.
    						ArrayList<Double> minMaxMoy = ResultBDD.getMinMaxMoyResultValuesForTypeTestAndProfileID(id_testAmax, _currentProfile.getId());
		    				
    						SharedPreferences prefs = _activity.getSharedPreferences("parametrage", Context.MODE_PRIVATE);
							// With the default true the stored figures are shown as they are; when
							// false, maximum and average are multiplied by 3.6 twice, so 2.0
							// becomes 25.92 and prints as "25.9". The minimum comes from
							// maxApp_Amax index 1 and is not scaled in either branch. "%.1f" uses
							// the default locale, so the decimal mark may print as a comma.
							boolean uniteChoisi = prefs.getBoolean("meterPerSecondAcceleration", true);
							if (!uniteChoisi)
							{
								textview_profile_view_header_1_maximum_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(0*2)*3.6*3.6)+" "+info_run.localizedMesureUnit().get(1)));
								textview_profile_view_header_1_minimum_value.setText(String.valueOf(String.format("%.1f", maxApp_Amax.get(1))+" "+info_run.localizedMesureUnit().get(1)));
		    					textview_profile_view_header_1_moyenne_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(2)*3.6*3.6)+" "+info_run.localizedMesureUnit().get(1)));
							}
							else
							{
								textview_profile_view_header_1_maximum_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(0*2))+" "+info_run.localizedMesureUnit().get(1)));
								textview_profile_view_header_1_minimum_value.setText(String.valueOf(String.format("%.1f", maxApp_Amax.get(1))+" "+info_run.localizedMesureUnit().get(1)));
		    					textview_profile_view_header_1_moyenne_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(2))+" "+info_run.localizedMesureUnit().get(1)));
							}
    						
    					}
    				}
    				else
    				{
    					if (results_Vmax != null)
    					{
    						final String dateValue = DateFormat.getDateInstance().format(new Date(TestSessionsBDD.getTestSessionWithID(String.valueOf(results_Vmax.getIdTest())).getDate()));
    								
    						// The header is inflated fresh on every call, so the date is appended
    						// once to the layout's own label text instead of piling up across
    						// redraws.
    						textview_profile_view_header_1_minimum.setText(textview_profile_view_header_1_minimum.getText()+" ("+dateValue+" )");
    						
    						// For VMax the maximum is read from index 3 and the average from index
    						// 5.
    						ArrayList<Double> minMaxMoy = ResultBDD.getMinMaxMoyResultValuesForTypeTestAndProfileID(id_testVmax, _currentProfile.getId());
		    				
    						SharedPreferences prefs = _activity.getSharedPreferences("parametrage", Context.MODE_PRIVATE);
							// The default false multiplies maximum and average by 3.6, so 5.0
							// shows as "18.0"; true shows them as stored. The minimum uses
							// maxApp_Vmax index 0 unscaled, and this branch takes unit 0 where the
							// AMax branch takes unit 1.
							boolean uniteChoisi = prefs.getBoolean("meterPerSecondSpeed", false);
							if (!uniteChoisi)
							{
								textview_profile_view_header_1_maximum_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(1*3)*3.6)+" "+info_run_Vmax.localizedMesureUnit().get(0)));
								textview_profile_view_header_1_minimum_value.setText(String.valueOf(String.format("%.1f", maxApp_Vmax.get(0))+" "+info_run_Vmax.localizedMesureUnit().get(0)));
								textview_profile_view_header_1_moyenne_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(5)*3.6)+" "+info_run_Vmax.localizedMesureUnit().get(0)));
							}
							else
							{
								textview_profile_view_header_1_maximum_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(1*3))+" "+info_run_Vmax.localizedMesureUnit().get(0)));
								textview_profile_view_header_1_minimum_value.setText(String.valueOf(String.format("%.1f", maxApp_Vmax.get(0))+" "+info_run_Vmax.localizedMesureUnit().get(0)));
		    					textview_profile_view_header_1_moyenne_value.setText(String.valueOf(String.format("%.1f", minMaxMoy.get(5))+" "+info_run_Vmax.localizedMesureUnit().get(0)));
							}
    					}
    				}
    				
		    		
        		}
    	
    		}
    	}
    	else
    	{
        	if (test.equals("Header_2"))
        	{
        		rowView = inflater.inflate(R.layout.item_profile_detail_value_header_2, parent, false);
        		
        		final LinearLayout linearlayout_profile_detail_graph = (LinearLayout) rowView.findViewById(R.id.linearlayout_profile_detail_graph);
        		
        		// A new chart is built on every bind of this header.
        		linearlayout_profile_detail_graph.addView(generationHistogrammeLastValue());
        	}
    	}
		}
	return rowView;
	}
	
	/**
	 * Builds a line chart with one point per data row from index 2 on: x is the row position
	 * starting at 0 and y is the parsed value. The list needs at least two entries, because a
	 * smaller one gives a negative array size.
	 */
	private GraphicalView generationHistogrammeLastValue()
	{
		int index[] = new int[_items_list.size()-2];
		String legende[] = new String[_items_list.size()-2];
		float v[] = new float[_items_list.size()-2];
		for (int i = 2 ; i < _items_list.size() ; i++)
		{
			index[i-2] = i-2;
			String[] infoResult = (String[]) _items_list.get(i);
			legende[i-2] = infoResult[0];
			// Comma decimals are converted to dots so Float.valueOf accepts them; a value that
			// still fails to parse throws NumberFormatException.
			v[i-2] = Float.valueOf(infoResult[1].replace(",", "."));
		}
		
		XYSeries seria;
		XYMultipleSeriesDataset dataset;
		
		seria = new XYSeries("test");

		for (int k = 0; k < index.length; k++)
		{
			seria.add(index[k], v[k]);
		}
		
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(seria);
		
		final XYSeriesRenderer seriaRenderer = new XYSeriesRenderer();
		seriaRenderer.setColor(Color.RED);
		seriaRenderer.setPointStyle(PointStyle.CIRCLE);
		seriaRenderer.setFillPoints(true);
		float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, _activity.getResources().getDisplayMetrics());
		seriaRenderer.setLineWidth(lineWidth);
		seriaRenderer.setDisplayChartValues(false);
		
		
		final XYMultipleSeriesRenderer mSeriesRenderer = new XYMultipleSeriesRenderer();
		mSeriesRenderer.setAxesColor(_activity.getResources().getColor(android.R.color.black));
		mSeriesRenderer.setGridColor(_activity.getResources().getColor(android.R.color.black));
		mSeriesRenderer.setXLabelsColor(_activity.getResources().getColor(android.R.color.black));
		mSeriesRenderer.setYLabelsColor(0,_activity.getResources().getColor(android.R.color.black));
		float pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, _activity.getResources().getDisplayMetrics());
		mSeriesRenderer.setPointSize(pointSize);
		
		// Zero numeric x labels, so only the date text labels added below appear on the x axis.
		mSeriesRenderer.setXLabels(0);
		
		mSeriesRenderer.setShowLabels(true);
		mSeriesRenderer.setZoomButtonsVisible(false);
		mSeriesRenderer.setXLabelsAlign(Paint.Align.LEFT);
		mSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, _activity.getResources().getDisplayMetrics());
		mSeriesRenderer.setLabelsTextSize(textSize);
		
		int yLabelsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, _activity.getResources().getDisplayMetrics());
		mSeriesRenderer.setYLabelsPadding(yLabelsPadding);
   	    int yLabelsVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, _activity.getResources().getDisplayMetrics());
		// The padding is negated to shift the y labels vertically by 3dp.
		mSeriesRenderer.setYLabelsVerticalPadding(-yLabelsVerticalPadding);
       	    
		// Spaces the date labels so about four appear: with 10 rows the step is ceil(2.5) = 3,
		// which labels indices 0, 3, 6 and 9.
		double labelsIncrementDateSize = (Math.ceil(legende.length / (double) 4));
		
		// With no rows ceil gives 0, and the loop below would never advance; forcing 1 also labels
		// every point when there are four or fewer.
		if (legende.length <= 4) labelsIncrementDateSize=1;
 	    for (double i = 0; i < legende.length;i=i+labelsIncrementDateSize)
   	    {
			mSeriesRenderer.addXTextLabel(i, legende[(int) i]);
   	    }
		        
        // Starting at 0 means an all-negative series still gets a y maximum of 1.
        float valueMax = 0;
        for (int i = 0; i < legende.length;i++)
        {
        	if(v[i] > valueMax)
        	{
        		valueMax = v[i];
        	}
		}

        mSeriesRenderer.addSeriesRenderer(seriaRenderer);
        
        mSeriesRenderer.setYAxisMin(0);
        // Leaves one unit of headroom above the tallest point, so a top value of 12.4 gives an
        // axis up to 13.4.
        mSeriesRenderer.setYAxisMax(1+valueMax);
        mSeriesRenderer.setYLabels(9);
   	    mSeriesRenderer.setZoomRate(1.0f);
   	    // The x axis runs to the row count, so the last point, at index count-1, sits one step
   	    // inside the right edge.
   	    mSeriesRenderer.setXAxisMax(index.length); 
   	    mSeriesRenderer.setZoomEnabled(false, false);
   	    mSeriesRenderer.setPanEnabled(false, false);
   	    mSeriesRenderer.setMarginsColor(_activity.getResources().getColor(R.color.app_background_color));
   	    mSeriesRenderer.setInScroll(true);
   	    
   	    mSeriesRenderer.setShowLegend(false);
   	    
   	    mSeriesRenderer.setSelectableBuffer(100);
   	    
        // margeBottom is used only for the layout margins below, while all four chart margins use
        // margeOther (30dp).
        int margeBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, _activity.getResources().getDisplayMetrics());
   	    int margeOther = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, _activity.getResources().getDisplayMetrics());
   	    
   	    mSeriesRenderer.setMargins(new int[]{margeOther, margeOther, margeOther, margeOther});
   	    
   	    GraphicalView mChartView = ChartFactory.getLineChartView(_activity.getBaseContext(), dataset, mSeriesRenderer);
   	    
   	    int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, _activity.getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, _activity.getResources().getDisplayMetrics());
        
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, _activity.getResources().getDisplayMetrics());
        
        // Full width with a fixed 300dp height; the margins set next are 20dp at the sides and
        // 10dp above and below.
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
   	    
   	    relativeParams.setMargins(leftMargin, margeBottom, leftMargin, margeBottom);
   	    
   	    mChartView.setLayoutParams(relativeParams);
   	    
		return mChartView;
	}
}
