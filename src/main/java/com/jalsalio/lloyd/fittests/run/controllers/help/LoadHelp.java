/*
 * Rebuilds a static list of help items from string resources named help_<page>_p1_..., then serves
 * lookups by id. ItemsHelp is replaced on each load and stays null until the first one, so GetbyId
 * needs a prior LoadHelp call.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

import android.content.Context;

import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;
import java.util.Iterator;

public class LoadHelp
{	
	public static ArrayList<ItemListViewHelp> ItemsHelp;
	
	public static void LoadHelp(Context view,String helpPage, boolean isTutorial)
	{
		ItemsHelp = new ArrayList<ItemListViewHelp>();
		int resId = 0;
		int nbItem = 0;
		
		// getIdentifier returns 0 when no such resource exists, which leaves nbItem at 0 and the
		// list empty apart from a possible demo item.
		resId = view.getResources().getIdentifier("help_" + helpPage + "_p1_nbItem", "string", view.getPackageName());
		
		if(resId != 0)
		{
			nbItem = Integer.parseInt(view.getResources().getString(resId));
		}
			
		
		for (int i = 0; i < nbItem; i++) 
		{
			String title = null;
			String paragraphe = null;
			String image = null;
			
			title = XML.getString("help_" + helpPage + "_p1_i" + (i+1) +"_title");
			paragraphe = XML.getString("help_" + helpPage + "_p1_i" + (i+1) +"_text");
			image = XML.getString("help_" + helpPage + "_p1_i" + (i+1) +"_image");
			
			// Each XML.getString result is compared with its own key, and a match counts as
			// missing; for page x, item 2's title key is help_x_p1_i2_title.
			if(title.equals("help_" + helpPage + "_p1_i" + (i+1) +"_title"))
				title = null;
			if(paragraphe.equals("help_" + helpPage + "_p1_i" + (i+1) +"_text"))
				paragraphe = null;
			if(image.equals("help_" + helpPage + "_p1_i" + (i+1) +"_image") || image.length() == 0)
				image = null;
			
			// Items with nothing to show are dropped, but numbering still follows i, so ids can
			// skip values.
			if(title!=null || paragraphe != null || image != null)
				ItemsHelp.add(new ItemListViewHelp((i+1),title,paragraphe,image));
		}
		
		// The demo item takes the id after the last counted item, for example 6 when nbItem is 5.
		if(isTutorial)
			ItemsHelp.add(new ItemListViewHelp(nbItem + 1,"demo"));
	}
		
	/**
	 * Linear search that returns the first item with the given id, or null when none matches.
	 */
	public static ItemListViewHelp GetbyId(int id) {
		Iterator<ItemListViewHelp> it = ItemsHelp.iterator();
		ItemListViewHelp itl = null;
		while(it.hasNext()){
			itl = it.next();
			if(itl._id == id){
				return itl; 
			}
		}
		return null;
	}
}
