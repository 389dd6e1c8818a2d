package com.jalsalio.lloyd.fittests.run.controllers.tests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.tests.listener.OnSizeChange;
import com.jalsalio.lloyd.fittests.run.models.MChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.RelativeLayoutListenerOnSizeChange;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.tools.ScreenSize;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste les tests d'une des catégories : 
 * 
 * - Sprint,
 * - Cellules Photo-électriques
 * - Start/Arret automatique.
 * - Chrono manuel.
 * 
 * Bouton Ajouter sous forme de + permettent la creation des types de tests.
 *  
 */
public class RunTestsList extends DefaultActivity implements  OnSizeChange
{
	/**
	 * Lists the tests of one category. The adapter is given this same list, so a clicked row's
	 * position indexes it directly.
	 */
	private ArrayList<Test> tests;
	private int categorie;
	DialogInapp dialogInapp;
	private ListView listview_tests;
	private ImageView imageview_test_list_add_test;
	RelativeLayoutListenerOnSizeChange relativelayout_sizeScreen;
	
	
	/**
	 * Attrapper l'évènement sur le OnCreate
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a_run_tests_list); 
        _back 		   = XML.getString("backButton_title");
        _btnHelp 	   = false;
        _btnHome 	   = true;
        _pageName	   = "testChoice";
        _helpPage      = "testChoice";
        _orientationIsLandscape = true;
        
        relativelayout_sizeScreen = (RelativeLayoutListenerOnSizeChange) findViewById(R.id.relativeLayout_sizeScreen);
        relativelayout_sizeScreen.setOnSizeChange(this);
        
        
        listview_tests 		           = (ListView)findViewById(R.id.listview_tests); 
        listview_tests.setOnItemClickListener(this); 
        
        Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			 // With no extras, categorie stays 0 and the title is left unset. Values outside 1 to
			 // 4 also leave it unset.
			 categorie 	= bundle.getInt("categorie"); 
			 switch (categorie) 
			 {
				case 1:
					_titlePage = XML.getString("testCategorie_btnSprint");
					break;		
				case 2:
					_titlePage = XML.getString("testCategorie_btnCellule");
					break;	
				case 3:
					_titlePage = XML.getString("testCategorie_btnChronoAuto");
					break;
				case 4:
					_titlePage = XML.getString("testCategorie_btnManuel");
					break;
			}
		}
		imageview_test_list_add_test = (ImageView)findViewById(R.id.imageview_test_list_add_test); 
		imageview_test_list_add_test.setOnClickListener(this);
    }
	
	/**
	 *  Appeler quand on retourne à cette activité apres être passer au backgroud comme quand on recoit un appel téléphonique.
	 */
	@Override
	protected void onStart() 
	{
		// The list is rebuilt on every start, so tests added, edited or deleted in other screens
		// appear on return.
		tests = TestsBDD.getTestsWithCategorie(categorie);
    	IListTestAdapter iListTestAdapter = new IListTestAdapter(this, tests);	
    	listview_tests.setAdapter(iListTestAdapter);
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Clear de profils manuels temporaire.
		MChronoManuel.profiles.clear();
	}
    
	@Override
	public void onClick(View v) 
	{
		// The parent handles the click first. Only the add button is handled here.
		super.onClick(v);	
		switch (v.getId()) 
		{
			case R.id.imageview_test_list_add_test:
						
				Intent it = new Intent(this, RunAddEdit.class);
				// The new test is created in this list's category.
				it.putExtra("categorie", categorie);
				startActivity(it);
				overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
				break;
		}
	}

	
	/**
	 * Ouvrir le test sélectionné.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent it = new Intent(this, RunStart.class);
		// Row ids from getItemId are positions, so the test's own id is read from the list here.
		it.putExtra("idTest", tests.get(position).getId());
		startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
    }

	
	/**
	 * Adapter qui permet l'affichage de la liste des tests.
	 * 
	 * @class IListTestAdapter
	 */
	class IListTestAdapter extends BaseAdapter 
	{
	    private LayoutInflater mInflater;
	    private List<Test> tests;    
	    
	    public IListTestAdapter(Context context, List<Test> _tests) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater 	   = LayoutInflater.from(context);
	        tests 		   = _tests;	        
	    }

	    /**
	     * Retourner le nombre de tests.
	     */
	    public int getCount() 
	    {
	        return tests.size();
	    }

	    /**
	     * Get the data item associated with the specified position in the data set.
	     *
	     * @param position Position of the item whose data we want within the adapter's
	     * data set.
	     * @return The data at the specified position.
	     */
	    public Object getItem(int position) 
	    {
	        return tests.get(position);
	    }

	    /**
	     * Get the row id associated with the specified position in the list.
	     *
	     * @param position The position of the item within the adapter's data set whose row id we want.
	     * @return The id of the item at the specified position.
	     */
	    public long getItemId(int position) 
	    {
	        // This is the position, not the test's database id.
	        return position;
	    }

	    /**
	     * Make a view to hold each row.
	     *
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {     
	    	ViewGroup vg;
	             
	        // Recycled rows are reused as they are. The text is always reset below, so no old
	        // value stays shown.
	        if (convertView != null) 
	        {
	            vg = (ViewGroup) convertView;
	        } 
	        else 
	        {
	            vg = (ViewGroup) mInflater.inflate(R.layout.i_test_list, null);
	        }
	        
	        Test t = tests.get(position);
	        String descr; 
	        
	        // Sprint rows show the name, the range and the unit. For example, start 0 and end 30
	        // gives "name : 0-30" followed by the unit text.
	        if (t.getCategorie() == 1) {
	        	descr = t.getTypeNom()+ " : " + t.getStart() + "-" + t.getEnd() + XML.getString("testTypeUnit");
	        }
	        else {
	        	descr = t.getTypeNom();
	        }
	        
	        ((TextView) vg.findViewById(R.id.textview_type_name)).setText(descr);
	        
	        return vg;
	    }
	}

	@Override
	public void onEvent() 
	{
		// Called when the layout's size changes. It stores the new width and height in ScreenSize.
		ScreenSize.set_h_width(relativelayout_sizeScreen.getWidth());
		ScreenSize.set_h_height(relativelayout_sizeScreen.getHeight());
	}
}
