/*
 * Runs the help or tutorial screen. onCreate reads the page and next-activity extras, wires the
 * action button and the size-reporting layout, and may jump straight to the next activity when the
 * demo was marked skipped. Each onStart reloads LoadHelp's list and gives the adapter the ids "1"
 * up to the list size. The action button and footer save open the next activity, while footer
 * delete first stores a skip flag for this page. Size events store the layout's width and height,
 * which the adapter reads to cap images.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.XML;
import com.jalsalio.lloyd.tools.view.VRelativeLayout;

public class TPHelpViewController extends DefaultActivity implements View.OnClickListener, VRelativeLayout.OnSizeChange {
	protected ListView	           _collectionView;
	protected String               _pageName;
	protected String               _table;
	protected Integer              _nbPages;
	protected Bundle               _bundle;
	
	//FOR TRAINING CATEGORIE
	private int categorie = -1;
	private String typeProfil = null;
	
	//SPECIALACTION
	private TextView btn_action;
	/**
	 * Reports its size through onEvent; it is wired only when the skip jump does not return.
	 */
	public VRelativeLayout relativelayout_screenSize = null;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a_tp_help);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _helpPage = extras.getString("helpPage");
            _pageName = extras.getString("pageName");
            _back = XML.getString("backButton_title");
            
        	//FOR TRAINING CATEGORIE
            categorie = extras.getInt("categorie", -1);
            typeProfil = extras.getString("typeProfil", null);
        }
        
        // A missing pageName becomes a placeholder so the equals calls below cannot throw.
        if(_pageName == null)
        	_pageName = "Erreur _pageName";
        
    	// _btnHome is set for every page except demo.
    	if(!_pageName.equals("demo"))
    		_btnHome = true;
    	
        _titlePage = XML.getString("help_"+_helpPage+"_title");
        _specialAction = true;
       
    	btn_action = (TextView)findViewById(R.id.nb_btn_next);
    	btn_action.setOnClickListener(this);
    	
    	// The flag is read under the key demo, which onClick_footer_hv_delete writes when
    	// _pageName is demo. On a ClassNotFoundException the screen falls through to its normal
    	// setup.
    	if(getSharedPreferences("skipTuto",MODE_PRIVATE).getBoolean("demo", false) && _pageName.equals("demo"))
    	{
    		try {
    			startActivity(new Intent(this,Class.forName(_nextActivity)));
    				
    			overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
    			return;
    		} catch (ClassNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
    	
 		relativelayout_screenSize = (VRelativeLayout)findViewById(R.id.relativelayout_screenSize);
		relativelayout_screenSize.setOnSizeChange(this);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
  
        // Reloading on every start rebuilds the static list for this screen's page, even if
        // another screen loaded a different one.
        LoadHelp.LoadHelp(getApplicationContext(),_helpPage,_isTutorial);
        _collectionView = (ListView) findViewById(R.id.hv_list_view);
    
        // Position i maps to the id string i+1, so three items give "1", "2" and "3".
        String lV[] = new String[LoadHelp.ItemsHelp.size()];
        for (int i = 0; i < lV.length; i++) 
        	lV[i] = Integer.toString((i+1));
	   
	    ItemListViewHelpAdapter adapter = new ItemListViewHelpAdapter(this,R.layout.i_help_view, lV,this);	
	    _collectionView.setAdapter(adapter);
	    
	    //MEMORY CLEAR
	    _collectionView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Footer rows and rows whose image was removed have no hv_image, hence the null
				// check; clearing the bitmap lets scrapped rows drop their image memory.
				ImageView imageView = (ImageView)view.findViewById(R.id.hv_image);
				if (imageView != null)
					imageView.setImageBitmap(null);
			}
	    });	
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		// Save falls through to the same handler as the next button.
		case R.id.footer_hv_save:
		case R.id.nb_btn_next:	onClickNextRun();			break;
		case R.id.footer_hv_delete: onClick_footer_hv_delete();	break;
		}
	}
	
	public void onClickNextRun()
	{
		try {
			//FOR TRAINING CATEGORIE
			Intent it = new Intent(this,Class.forName(_nextActivity));
			// -1 and null mean no category or profile was passed, so these extras are forwarded
			// only when they were received.
			if(categorie != -1)
				it.putExtra("categorie",categorie);
			if(typeProfil != null)
				it.putExtra("typeProfil",typeProfil);
			
			startActivity(it);
			overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
		} catch (ClassNotFoundException e) {}
	}
	
	public void onClick_footer_hv_delete()
	{
		SharedPreferences.Editor pref = getSharedPreferences("skipTuto",MODE_PRIVATE).edit();
		pref.putBoolean(_pageName, true);
		
		// commit writes synchronously, so the flag is stored before the screen moves on.
		pref.commit();
		
		onClickNextRun();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	public void onEvent(float x, float y) {
		// Stores the layout's reported size into the width and height the adapter uses to cap
		// images.
		height = y;
		width = x;
	}
	
}
