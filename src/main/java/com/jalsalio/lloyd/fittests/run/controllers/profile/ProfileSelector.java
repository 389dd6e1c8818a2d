/*
 * Shows every profile in a grid, either as one flat grid or split into one grid per team ("folder"
 * mode), with an add-profile cell first in each grid. The "typeProfil" extra decides what a tap
 * does: start the current test with that profile, return the profile id to the caller, or open the
 * profile page. In multiple selection mode, a tap instead toggles the profile in the static
 * MChronoManuel.profiles list, and the validate button opens ChronoManuel. The folder state is
 * saved in the "FolderActif" preferences, read again in onStart, and applied by orderProfilByTeam,
 * which rebuilds the whole container on each call.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Cellules.Cellules;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoAuto;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoManuel.ChronoManuel;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Sprint;
import com.jalsalio.lloyd.fittests.run.models.MChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileSelector extends DefaultActivity
{
	/**
	 * True when profiles are grouped by team. onStart replaces the value read from the extras with
	 * the saved preference.
	 */
	private boolean _triFolderActif;
	private ImageView footer_application_folder;
	private LinearLayout linear_layout_profils_selector_container_profils;
	private ScrollView sv_profils_selector;

	private VImageText vimagetext_valider;
	private TextView textview_nbSelected;

	/**
	 * Mode key from the extras. "Edition", "SelectionForRun" and "selectionForResult" are handled
	 * here, and any other value opens the profile page on tap.
	 */
	private String typeProfil = "";
    /**
     * Ids received in selectionForResult mode and sent back unchanged with the chosen profile, so
     * the caller can tell which result the choice belongs to.
     */
    private int idResultValues = 0;
	private int idResult = 0;

	private boolean isMultipleSelection = false;

	private int nbProfilesSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_profils_selector);		
		
		// Valeur initial du single action tri
		_triFolderActif = false;
		
		// ---------------- PARAMETRES GENERAUX DE LA PAGE ----------------
        _pageName = "profil_selector";
	    _helpPage = "userList";
		
		// ---------------- REDEFINITION DES CLASSES GRAPHIQUES ----------------
        vimagetext_valider = (VImageText) findViewById(R.id.vimagetext_valider);
        textview_nbSelected = (TextView) findViewById(R.id.textview_nbSelected);
		Bundle donnees = getIntent().getExtras();
		if(donnees != null)
		{
			_triFolderActif = donnees.getBoolean("folderActif",false);
			typeProfil = donnees.getString("typeProfil");
			isMultipleSelection = donnees.getBoolean("multipleSelection", false);

            if(typeProfil.equals("Edition"))
            {
                _titlePage = XML.getString("profileList_title");
            }
            else
            {
                // For every mode except "Edition", the page name comes from the "typeTest" extra
                // and the title is the string "<typeTest>_Name".
                _pageName = donnees.getString("typeTest");
                _titlePage = XML.getString(_pageName+"_Name");
            }

			// These checks run after the title set above, so both selection modes override it;
			// selectionForResult clears the title.
			if(typeProfil.equals("selectionForResult"))
			{
				_titlePage = "";
			    _helpPage = "selectProfil";

                idResultValues = donnees.getInt("idResultValues",0);
				idResult = donnees.getInt("idResult",0);
			}	
			
			if(typeProfil.equals("SelectionForRun"))
			{
			    _titlePage = XML.getString("profileList_title");
			    _helpPage = "selectProfil";
			}
		}

		// Without multiple selection, the validate button and the selection counter are hidden,
		// since a single tap acts straight away.
		if(!isMultipleSelection)
		{
			vimagetext_valider.setVisibility(View.GONE);
			textview_nbSelected.setVisibility(View.GONE);
		}

		// ---------------- MENUS GENERAUX DE LA PAGE ----------------
		_btnHome = true;
		_specialAction = true;
		_btnHelp = true;
		_btnFolder = true;
		
		// ---------------- CONTENEUR DES PROFILS ----------------
		linear_layout_profils_selector_container_profils = (LinearLayout) findViewById(R.id.linear_layout_profils_selector_container_profils);
		sv_profils_selector = (ScrollView) findViewById(R.id.sv_profils_selector);
		footer_application_folder = (ImageView) findViewById(R.id.footer_application_folder);
		// Clicks on the footer folder icon go to onClick, which toggles the grouping.
		footer_application_folder.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ----------------------- ACTION SUR LA FOLDER -----------------
		// PREFERENCES POUR SAUVER L'ETAT DE LA FOLDER
		SharedPreferences settings = getSharedPreferences("FolderActif", MODE_PRIVATE);
		// The saved preference wins over the "folderActif" extra, and defaults to flat mode when
		// nothing has been saved yet.
		_triFolderActif = settings.getBoolean("folder",false);

		// ----------------------- CHARGEMENT IHM -----------------
		// ----------------------- CHARGER LE TAB PROFIL -----------------
		orderProfilByTeam(true);
	}

	@Override
	public void onClick(View view) {
		// Only views without a tag are dispatched here, by their id.
		if(view.getTag()==null)
		{
			switch (view.getId()) {
			case R.id.vimagetext_valider:
				// The selected profiles are not put in the intent; ChronoManuel gets them through
				// the shared MChronoManuel.profiles list.
				Intent intent = new Intent(this, ChronoManuel.class);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
				break;
			case R.id.footer_application_folder:

				// --------- CHARGER ----------------
				orderProfilByTeam(false);

				// ----------------------- Sauvegarde l'etat de l'action sur la folder -----------------
				// PREFERENCES POUR SAUVER L'ETAT DE LA FOLDER
				SharedPreferences settings_save_action = getSharedPreferences("FolderActif", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings_save_action.edit();
				editor.putBoolean("folder",_triFolderActif);
				// commit writes the preference at once, so the next onStart reads the toggled
				// state.
				editor.commit();

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = null;
		// The add cell is tagged "P_ADD_PROFILE". Every other tag is used as a profile id string.
		if(!view.getTag().equals("P_ADD_PROFILE"))
		{
			if(isMultipleSelection)
			{
				String idProfil = view.getTag().toString();

				// Vérify if the Selected Profile is already selected
				Profile profile_existant = null;
				// Matching is by id and not by object, because the list may hold Profile instances
				// loaded earlier. A match deselects the profile; otherwise it is loaded and added,
				// so each tap toggles it.
				for(Profile p : MChronoManuel.profiles)
				{
					if(p.getId() == Integer.parseInt(idProfil))
					{
						profile_existant = p;
					}
				}
				if(profile_existant != null)
				{
					MChronoManuel.profiles.remove(profile_existant);
					view.findViewById(R.id.grid_item_image_check).setVisibility(View.GONE);
					view.setBackgroundResource(R.color.profile_selector_no_selected);
				}
				else
				{
					MChronoManuel.profiles.add(ProfileBDD.getProfileWithID(idProfil));
					view.findViewById(R.id.grid_item_image_check).setVisibility(View.VISIBLE);
					view.setBackgroundResource(R.color.profile_selector_selected);
				}

				// The footer text depends on the count. For example, 3 selected shows "3 "
				// followed by the plural text, 1 uses the singular text, and 0 shows the
				// no-selection text, removes the click listener and fades the validate button to
				// 0.35 alpha.
				if(MChronoManuel.profiles.size() > 1) {
					textview_nbSelected.setText(MChronoManuel.profiles.size()+" "+XML.getString("selectProfile_footer_afterNumber_plurial"));

                    vimagetext_valider.setOnClickListener(this);
                    vimagetext_valider.setAlpha(1);
				}
				else if(MChronoManuel.profiles.size() == 1) {
					textview_nbSelected.setText(MChronoManuel.profiles.size()+" "+XML.getString("selectProfile_footer_afterNumber_singular"));

                    vimagetext_valider.setOnClickListener(this);
                    vimagetext_valider.setAlpha(1);
				}
				else{
					textview_nbSelected.setText(XML.getString("selectProfile_footer_noSelection"));

                    vimagetext_valider.setOnClickListener(null);
                    vimagetext_valider.setAlpha((float)0.35);
				}

			}
			else
			{
				if(typeProfil.equals("SelectionForRun"))
                {
                    // The category of the current test picks the screen to start. For example,
                    // category 3 starts ChronoAuto and category 4 starts ChronoManuel.
                    switch(TestsBDD.currentTest.getCategorie())
                    {
                        case 1:
                            intent = new Intent(this, Sprint.class);
                            break;
                        case 2:
                            intent = new Intent(this, Cellules.class);
                            break;
                        case 3:
                            intent = new Intent(this, ChronoAuto.class);
                            break;
                        case 4:
                            intent = new Intent(this, ChronoManuel.class);
                            break;
                        default:
                            break;
                    }
                    // The chosen profile id goes to the test screen as the "idProfil" extra.
                    intent.putExtra("idProfil", view.getTag().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
                }
                else if(!typeProfil.equals("selectionForResult"))
                {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("idProfil", view.getTag().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
                }
				else
				{
					
					intent = new Intent();

					// The profile id goes back under "result", together with the two ids this
					// screen received, and finish returns to the caller with RESULT_OK.
					intent.putExtra("result",view.getTag().toString());
                    intent.putExtra("idResultValues",idResultValues);
                    intent.putExtra("idResult",idResult);
					setResult(RESULT_OK,intent);
					finish();
				}
			}

		}
		else
		{
			intent = new Intent(this, ProfileAddEdit.class);
			// In folder mode the tapped grid is tagged with its team name, so a new profile
			// created from that grid gets the team as "teamName"; an empty tag stands for no team.
			if(_triFolderActif)
				intent.putExtra("teamName", parent.getTag().toString());

			startActivity(intent);
			overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
	}
	
	/**
	 * Rebuilds the whole container from the database. start true keeps the current grouping, and
	 * false flips it first. The footer counter is refreshed at the end, because
	 * MChronoManuel.profiles outlives the rebuilt views.
	 */
	private void orderProfilByTeam(boolean start)
	{
		// --------------- ACTUALISATION DE L'ORDER ---------------
		if(!start)
		{
			if(!_triFolderActif) 
			{
				_triFolderActif = true;
			}
			else
			{
				_triFolderActif = false;
			}
		}

		if(_triFolderActif)
		{
			linear_layout_profils_selector_container_profils.removeAllViews();
			ArrayList<String> allTeamNameAndEmpty = new ArrayList<String>();
			
			// Becomes true when the team names already include "". Only when they don't is ""
			// added in front, so the no-team group appears once. For example, ["A","B"] becomes
			// ["","A","B"], while ["","A"] is kept as is.
			boolean noTeamEmpty = false;
			
			// --------------- RECUPERER LES NOMS DE TEAM DISTINCT ---------------
			ArrayList<String> allTeamName = ProfileBDD.getAllTeamName();
			for(String s : allTeamName)
			{
				if(s.equals(""))
					noTeamEmpty = true;
			}
			
			if(!noTeamEmpty)
				allTeamNameAndEmpty.add("");
			
			
			allTeamNameAndEmpty.addAll(allTeamName);

			
			for(String s : allTeamNameAndEmpty)
			{	
				// --------------- DEBUT BARRE 3 COULEURS ---------------
				RelativeLayout barre_diagonale = new RelativeLayout(this);
				// The separator bar is 20 dp high, converted to pixels for the current screen
				// density.
				LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
				relativeParams.setMargins(0, 0, 0, 10);
				barre_diagonale.setBackgroundResource(R.drawable.barre_diagonales);
				linear_layout_profils_selector_container_profils.addView(barre_diagonale, relativeParams);
				// --------------- FIN BARRE 3 COULEURS ---------------

				// --------------- DEBUT TEXT TITRE TEAM ---------------
				final TextView texteTeamTitle = new TextView(this);
				LinearLayout.LayoutParams relativeParamsTeamTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				relativeParamsTeamTitle.setMargins(20, 10, 0, 20);	
				texteTeamTitle.setGravity(Gravity.CENTER_HORIZONTAL);

				
				// The empty team name gets the localized no-team label; any other name is shown
				// after the team prefix.
				if(s.equals(""))
				{
					texteTeamTitle.setText(XML.getString("profileList_noTeam"));
				}
				else
				{
					texteTeamTitle.setText(XML.getString("profileList_teamPrefix")+" "+s);
				}
				texteTeamTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.profileSelectorTextSize));
				texteTeamTitle.setTextColor(getResources().getColor(R.color.app_texte_color));
				linear_layout_profils_selector_container_profils.addView(texteTeamTitle, relativeParamsTeamTitle);
				
				// --------------- FIN TEXT TITRE TEAM ---------------
				
				// --------------- DEBUT GRIDVIEW TEAM ---------------
				RelativeLayout.LayoutParams gridview_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				final GridViewNoScroll gridview = new GridViewNoScroll(this,
						XML.getSizePX(R.dimen.profileSelectorItemGridViewWidth));
				gridview_params.setMargins(0, 100, 0, 0);
				// This tag is the team name that onItemClick reads as parent.getTag() when the add
				// cell is tapped.
				gridview.setTag(s);

				// --------------- CHARGEMENT DES PROFILS SUIVANT UNE EQUIPE ---------------
				ArrayList<Profile> profiles = new ArrayList<Profile>();

				// Ajouter dans l'adapter un faux profil qui permet d'appeler une fenetre d'ajout profil
				Profile p_add = new Profile();
				p_add.setName("P_ADD_PROFILE");
				// The add cell is always inserted before the team's profiles, so it is the first
				// item of every grid.
				profiles.add(p_add);
				// Les guillemets du nom d'equipe sont doubles pour rester dans la chaine SQL
				profiles.addAll(ProfileBDD.getAllProfileWithCondition(" team = \""+s.replace("\"", "\"\"")+"\""));

				ItemGridViewProfilsSelector adapter = new ItemGridViewProfilsSelector(this, profiles,
						isMultipleSelection);
				gridview.setAdapter(adapter);
				linear_layout_profils_selector_container_profils.addView(gridview, gridview_params);
				
				// DEFILEMENT GENERALE VERS LE HAUT POUR AVOIR LA BARRE DE COULEUR APPARAISSANT
				sv_profils_selector.smoothScrollTo(0, 0);			
			}
		}
		else
		{
			// In flat mode there is a single bar with a larger bottom margin and a single grid,
			// and no team titles.
			linear_layout_profils_selector_container_profils.removeAllViews();
			
			// --------------- DEBUT BARRE 3 COULEURS ---------------
			RelativeLayout barre_diagonale = new RelativeLayout(this);
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
			relativeParams.setMargins(0, 0, 0, 60);
			barre_diagonale.setBackgroundResource(R.drawable.barre_diagonales);
			linear_layout_profils_selector_container_profils.addView(barre_diagonale, relativeParams);
			// --------------- FIN BARRE 3 COULEURS ---------------			
			
			// --------------- AFFICHER TOUT LES PROFILS ---------------
			final GridViewNoScroll gridview = new GridViewNoScroll(this,
					XML.getSizePX(R.dimen.profileSelectorItemGridViewWidth));
			RelativeLayout.LayoutParams gridviewconfig = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			ArrayList<Profile> profiles = new ArrayList<Profile>();
			ArrayList<Profile> pTemp = ProfileBDD.getAllProfileWithCondition("");

			Profile p_add = new Profile();
			p_add.setName("P_ADD_PROFILE");
			// The add cell is placed ahead of the loaded profiles, as in each team grid.
			profiles.add(p_add);

			profiles.addAll(pTemp);
			gridview.setAdapter(new ItemGridViewProfilsSelector(this,profiles,isMultipleSelection));
			
			linear_layout_profils_selector_container_profils.addView(gridview, gridviewconfig);
			
			// DEFILEMENT GENERALE VERS LE HAUT POUR AVOIR LA BARRE DE COULEUR APPARAISSANT
			sv_profils_selector.smoothScrollTo(0, 0);
		}

		// The footer is refreshed after every rebuild, so the count stays correct on start and
		// after toggling the grouping.
		if(MChronoManuel.profiles.size() > 1) {
			textview_nbSelected.setText(MChronoManuel.profiles.size()+" "+XML.getString("selectProfile_footer_afterNumber_plurial"));

            vimagetext_valider.setOnClickListener(this);
            vimagetext_valider.setAlpha(1);
		}
		else if(MChronoManuel.profiles.size() == 1) {
			textview_nbSelected.setText(MChronoManuel.profiles.size()+" "+XML.getString("selectProfile_footer_afterNumber_singular"));

            vimagetext_valider.setOnClickListener(this);
            vimagetext_valider.setAlpha(1);
		}
		else{
			textview_nbSelected.setText(XML.getString("selectProfile_footer_noSelection"));

            vimagetext_valider.setOnClickListener(null);
            vimagetext_valider.setAlpha((float)0.35);
		}

	}
}
