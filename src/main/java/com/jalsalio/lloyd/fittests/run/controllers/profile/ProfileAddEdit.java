/*
 * Runs the screen for creating or editing one athlete profile: name, team, size, weight, gender,
 * birth date and a square photo. onCreate binds the views, reads the intent extras (profile id,
 * team name) and restores the photo, gender and date after a recreation; onStart then fills the
 * form from ProfileBDD unless dataLoading is already set, and rebuilds the date wheels. A photo
 * comes back through onActivityResult from the gallery (request 1) or camera (request 2) and is
 * cut to a square by Shrink. Saving checks the name, locks the form and hands a new Profile to a
 * ThreadStoragePicture task; screenStopLoad ends the loading state and leaves the screen.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Gender taps arrive through onCheckedChanged, while every other tap goes through the onClick
 * override, which dispatches on the view id.
 */
public class ProfileAddEdit extends DefaultActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView                    btn_action;
	private TextView                    btn_back;
    private ImageView                   btnHelp;
    private ImageView                   btnHome;

	private DialogProfilTakePicture		DPTP;

    private EditText					edittext_add_edit_profile_first_lastname;
	private EditText					edittext_add_edit_profile_team;
	private EditText					edittext_add_edit_profile_size;
	private EditText					edittext_add_edit_profile_weight;
	private ImageView					imageview_add_edit_profile_date_naissance;
	private ImageView					iv_take_picture;
	private LinearLayout				linearlayout_profile_date;
	private RadioButton					radiobutton_profile_femme;
	private RadioButton					radiobutton_profile_homme;
	private SegmentedGroup				segmentedgroup_profile_hf;
	private TextView					textview_add_edit_profile_date_naissance;
	private VImageText					vimagetext_add_edit_profile_delete_profile;

	private RelativeLayout				loadingPanel;

	private Profile						currentProfile;

	/**
	 * Reaches the app-private "profile" directory, where stored profile photos are read as
	 * "<id>.jpg".
	 */
	private  ContextWrapper				cw;

	/**
	 * Team name passed in the intent; when present, onStart writes it into the team field on each
	 * start.
	 */
	private String						nameTeam;

	/**
	 * Set once the form holds data, either restored in onCreate or loaded in onStart, so the
	 * database load runs at most once per instance.
	 */
	private boolean 					dataLoading					= false;

	/**
	 * 0 selects the "homme" button and 1 the "femme" button; this is the value copied into the
	 * saved profile.
	 */
	private int							_genre 						= 0;
	/**
	 * Birth date in epoch milliseconds; 0 means no date chosen, and the initial -1 is always
	 * replaced in onCreate or onStart before the wheels read it.
	 */
	private long						_currentDateAnniversaire	= -1;

	/**
	 * The shrunk square bitmap from the last photo picked, kept across recreation through
	 * onSaveInstanceState; null until a photo is picked.
	 */
	public Bitmap						currentPictureUser 			= null;
	/**
	 * Path of the file the current photo was decoded from: the gallery file, or the JPEG written
	 * for a camera shot.
	 */
	public String						currentPicturePath;

	@Override
	protected void onCreate(Bundle bundleActivity) {
		super.onCreate(bundleActivity);
		setContentView(R.layout.a_profile_add_edit);

		linearlayout_profile_date = (LinearLayout) findViewById(R.id.linearlayout_profile_date);
		// The wheel date picker stays hidden until the date text or its icon is tapped.
		linearlayout_profile_date.setVisibility(View.GONE);
		
		RelativeLayout r = (RelativeLayout) findViewById(R.id.global_parent);
		disableKeyboardWhenClickOutsideEdittext(r);

		segmentedgroup_profile_hf = (SegmentedGroup) findViewById(R.id.segmentedgroup_profile_hf);
		segmentedgroup_profile_hf.setOnCheckedChangeListener(this);
		segmentedgroup_profile_hf.setTintColor(Color.DKGRAY);

		radiobutton_profile_homme = (RadioButton) findViewById(R.id.radiobutton_profile_homme);
        radiobutton_profile_femme = (RadioButton) findViewById(R.id.radiobutton_profile_femme);

        _back = XML.getString("backButton_title");
        _action = XML.getString("save");

        _pageName = "add_edit_profil";
        _helpPage = "";
        _btnHelp = true;
        _btnHome = true;
        _specialAction = true;

        btn_back = (TextView) findViewById(R.id.nb_btn_back);

		iv_take_picture = (ImageView) findViewById(R.id.iv_take_picture);
		iv_take_picture.setOnClickListener(this);

		edittext_add_edit_profile_first_lastname = (EditText) findViewById(R.id.edittext_add_edit_profile_first_lastname);
		edittext_add_edit_profile_team = (EditText) findViewById(R.id.edittext_add_edit_profile_team);
		edittext_add_edit_profile_size = (EditText) findViewById(R.id.edittext_add_edit_profile_size);
		edittext_add_edit_profile_weight = (EditText) findViewById(R.id.edittext_add_edit_profile_weight);
		textview_add_edit_profile_date_naissance = (TextView) findViewById(R.id.textview_add_edit_profile_date_naissance);
		imageview_add_edit_profile_date_naissance = (ImageView) findViewById(R.id.imageview_add_edit_profile_date_naissance);
		imageview_add_edit_profile_date_naissance.setOnClickListener(this);
		textview_add_edit_profile_date_naissance.setOnClickListener(this);

		vimagetext_add_edit_profile_delete_profile = (VImageText) findViewById(R.id.vimagetext_add_edit_profile_delete_profile);
		vimagetext_add_edit_profile_delete_profile.setOnClickListener(this);

        btnHome = (ImageView) findViewById(R.id.footer_application_home);
        btnHelp = (ImageView) findViewById(R.id.footer_application_help);
        btn_action = (TextView) findViewById(R.id.nb_btn_next);

		Bundle bundle = getIntent().getExtras();
		// With no extras at all, the screen is in add mode and the delete option is hidden.
		if(bundle == null){
			_titlePage = XML.getString("EditAddViewControllerAdd");
			vimagetext_add_edit_profile_delete_profile.setVisibility(View.GONE);
			_helpPage = "editProfil";
		}else{

			idProfil = bundle.getString("idProfil");
			// A missing id becomes "", the value onStart and the save step treat as a new profile.
			if(idProfil == null){
				idProfil = "";
				vimagetext_add_edit_profile_delete_profile.setVisibility(View.GONE);
			}
			_titlePage = XML.getString("EditAddViewControllerEdit");
			_helpPage = "editProfil";

			nameTeam = bundle.getString("teamName");
			// A team name means a new profile is being added for that team, so the add title
			// replaces the edit title.
			if(nameTeam != null)
                _titlePage = XML.getString("EditAddViewControllerAdd");
		}

		cw = new ContextWrapper(getApplicationContext());

		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);

		loadingPanel.setVisibility(View.GONE);

		// Only set after a recreation, with the keys written in onSaveInstanceState.
		if(bundleActivity!= null){

			Bitmap bitmap = (Bitmap) bundleActivity.getParcelable("bitmap");
			String bitmapPath = bundleActivity.getString("bitmapPath");

			// With no photo picked, an edited profile shows its stored photo again.
			File f_img = new File(cw.getDir("profile", ContextWrapper.MODE_PRIVATE), idProfil + ".jpg");
			if(bitmap != null)
				iv_take_picture.setImageBitmap(bitmap);
			else if(f_img.exists())
				iv_take_picture.setImageBitmap(BitmapFactory.decodeFile(f_img.getAbsolutePath()));

			currentPictureUser = bitmap;
			currentPicturePath = bitmapPath;

			// The text set from this date is reformatted to dd/MM/yyyy by initDatePicker in
			// onStart whenever the date is not 0.
			_currentDateAnniversaire = bundleActivity.getLong("naissance");
			_genre = bundleActivity.getInt("genre");

            Date d = new Date(_currentDateAnniversaire);
            DateFormat format = DateFormat.getDateInstance();
            String s = format.format(d);

            textview_add_edit_profile_date_naissance.setText(s);

			setGenre(_genre);

			// Marks the data as present, so onStart does not reload the profile from the database
			// over the restored photo, gender and date.
			// Only the profile itself is read again, for the save's name check.
			dataLoading = true;
			currentProfile = ProfileBDD.getProfileWithID(String.valueOf(idProfil));
		}

		//permet d'enlever le caractere " dans le nom et dans le nom d'une team
		InputFilter filter = new InputFilter() {

			// Drops a typed double quote so names and teams can sit inside the double-quoted SQL
			// literals built when saving.
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				String chaineF = source.toString();

				// Only a source that is exactly one '"' character is replaced by empty text; any
				// longer input is left alone.
				if(chaineF.length() > 0 && chaineF.equals("\"")){
					source = "";
					return source;
				}
				// Returning null keeps the input as typed.
				return null;
			}
		};

		edittext_add_edit_profile_first_lastname.setFilters(new InputFilter[]{filter});
		edittext_add_edit_profile_team.setFilters(new InputFilter[]{filter});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// Only the photo, its path, gender and date are saved here; the text fields keep their
		// contents through the views' own saved state.
		savedInstanceState.putParcelable("bitmap", currentPictureUser);
		savedInstanceState.putString("bitmapPath", currentPicturePath);
		savedInstanceState.putInt("genre",_genre);
		savedInstanceState.putLong("naissance",_currentDateAnniversaire);
	}

	@Override
	protected void onStart() {
		super.onStart();

		getIntent().getExtras();
		if(nameTeam != null){
			edittext_add_edit_profile_team.setText(nameTeam);
		}

		if(dataLoading == false){

			// An empty id means add mode: gender defaults to 0 and the date to 0, shown as "-".
			if(idProfil.equals("")){
				//nouveau profile
				dataLoading = true;
				setGenre(0);
				textview_add_edit_profile_date_naissance.setText("-");

				_currentDateAnniversaire = 0;
			}
			else{
				//edition
				dataLoading = true;

				// Edit mode reads the stored profile once and copies each value into the form.
				currentProfile = ProfileBDD.getProfileWithID(String.valueOf(idProfil));

				edittext_add_edit_profile_first_lastname.setText(currentProfile.getName());
				edittext_add_edit_profile_team.setText(currentProfile.getTeam());
				// A size of 0 is shown as "-"; if it is saved unchanged, parseDouble("-") fails
				// and the size is stored as 0 again.
				if(currentProfile.getSize() == 0)
					edittext_add_edit_profile_size.setText("-");
				else
					edittext_add_edit_profile_size.setText( "" + currentProfile.getSize());

				if(currentProfile.getWeight() == 0)
					edittext_add_edit_profile_weight.setText("-");
				else
					edittext_add_edit_profile_weight.setText(""+ currentProfile.getWeight());

				Tools.Log( "dateNaissance : " + currentProfile.getDateDeNaissance());
				if(currentProfile.getDateDeNaissance() == 0)
					textview_add_edit_profile_date_naissance.setText("-");
				else
					textview_add_edit_profile_date_naissance.setText(currentProfile.getDateDeNaissance_toString());

				_currentDateAnniversaire = currentProfile.getDateDeNaissance();
				setGenre(currentProfile.getGenre());

				// Stored photos are named after the profile id; without one the placeholder
				// drawable is stretched to fill the frame.
				File f_img = new File(cw.getDir("profile", ContextWrapper.MODE_PRIVATE).getPath() + "/" + currentProfile.getId() + ".jpg");

				if (!f_img.exists())
				{
                    iv_take_picture.setScaleType(ImageView.ScaleType.FIT_XY);
					iv_take_picture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profil_photo_carre));
				}
				else
					iv_take_picture.setImageBitmap(BitmapFactory.decodeFile(f_img.getAbsolutePath()));
			}

		}
		// Runs on every start, so the wheels and date text always match _currentDateAnniversaire,
		// whether it was restored, loaded or left at 0.
		initDatePicker();
	}

	@Override
	protected void onPause() {
		// Clears Universal Image Loader's disk cache each time the screen is paused.
		ImageLoader.getInstance().clearDiscCache();
		super.onPause();
	}

	/**
	 * Returns a new bitmap turned by angle degrees around its origin with filtering on; at 90 or
	 * 270 degrees, width and height swap.
	 */
	public static Bitmap rotateImage(Bitmap source, float angle){
		Tools.Log("rotate : "+angle);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Decodes an image file at reduced size, turns it upright from its EXIF orientation, then
	 * crops the centre square of the shorter side. The square is not scaled to x by y: x and y
	 * only choose the sample size.
	 */
	public static Bitmap Shrink(String file, int x, int y, int orientation){

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled in for calcSize.
		BitmapFactory.decodeFile(file, options);

		//resize bitmap
		options.inSampleSize = calcSize(options, x, y);

		// Now we read the image, resized
		options.inJustDecodeBounds=false;
		Bitmap bmp = BitmapFactory.decodeFile(file, options);
		Tools.Log("Orientation : "+ orientation);

		//orientation 1 -> normal
		//orientation 8 -> 90° inverse
		//orientation 3 -> 180°
		//orientation 6 -> 90° trigo
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			bmp = rotateImage(bmp, 180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			bmp = rotateImage(bmp, 90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			bmp = rotateImage(bmp, 270);
			break;

		default:
			break;
		}
		//resize bitmap (carre)
		if(bmp.getWidth() > bmp.getHeight()){
			bmp = Bitmap.createBitmap(bmp, (bmp.getWidth()/2) - (bmp.getHeight()/2), 0, bmp.getHeight(), bmp.getHeight());
		}else{
			bmp = Bitmap.createBitmap(bmp, 0, (bmp.getHeight()/2) - (bmp.getWidth()/2), bmp.getWidth(), bmp.getWidth());
		}

		return bmp;
	}

	//utilise pour resize une bitmap
	public static int calcSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize=1;

		// Divides the shorter side by its requested size, so that side stays near or above the
		// request; for 300x100 with 200x200 it gives round(0.5) = 1, and files that already fit
		// keep 1.
		if (height > reqHeight || width > reqWidth){
			if(width>height){
				inSampleSize = Math.round((float)height / (float)reqHeight);
			}else{
				inSampleSize = Math.round((float)width / (float)reqWidth) ;
			}
		}
		return inSampleSize;
	}

	//au retour de la gallerie (1) ou de l'appareil photo (2)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Gallery result: the returned content Uri is resolved to a file path and a MIME type
		// through the media store.
		if (requestCode == 1 && resultCode == RESULT_OK && null != data) {

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA , MediaStore.Images.Media.MIME_TYPE};

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			
			columnIndex = cursor.getColumnIndex(filePathColumn[1]);
			String typePicture = cursor.getString(columnIndex);
			cursor.close();
			
			Tools.Log("Test : "+ typePicture);
			// Only an image with a known file path replaces the current photo; other picks change
			// nothing.
			if(typePicture != null && typePicture.contains("image") && picturePath != null){

                int orientation = 0;
                try
                {
                    ExifInterface ei = new ExifInterface(picturePath);
                    // Without an orientation tag the value is ORIENTATION_NORMAL; if the file
                    // cannot be read, orientation stays 0 and no turn is applied.
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

				currentPicturePath = picturePath;

				//resize the picture

				Bitmap bitmap = Shrink(picturePath, 200, 200, orientation);
				currentPictureUser = bitmap;

                iv_take_picture.setImageBitmap(bitmap);

			}
			
		}else	if (requestCode == 2 && resultCode == RESULT_OK && null != data) {

			// Camera result: the small bitmap under "data" is written as a full-quality JPEG, then
			// decoded back through Shrink like a gallery file.
			Bitmap photo = (Bitmap) data.getExtras().get("data");

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir("profile", ContextWrapper.MODE_PRIVATE);

			Date currentDate = new Date();
			// The current time in milliseconds keeps each camera file name distinct from earlier
			// shots.
			File file = new File(directory, "PowerTest" + currentDate.getTime() + ".jpg");

			try {
                file.createNewFile();
				try (FileOutputStream fo = new FileOutputStream(file)) {
					fo.write(bytes.toByteArray());
				}
			} catch (IOException e) {
				e.printStackTrace();
				// If the file cannot be written, the current photo and path are left as they were.
				return;
			}

			currentPicturePath = file.getAbsolutePath();

            int orientation = 0;
            try
            {
                ExifInterface ei = new ExifInterface(currentPicturePath);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            Bitmap img = Shrink(currentPicturePath, 200, 200, orientation);

            currentPictureUser = img;
			iv_take_picture.setImageBitmap(img);
		}
	}

	/**
	 * The button checked here fires onCheckedChanged, which sets _genre to 0 for "homme" or 1 for
	 * "femme".
	 */
	private void setGenre(int genre){
		_genre = genre;
		if(genre == 0){
			radiobutton_profile_homme.setChecked(true);
		} else{
            radiobutton_profile_femme.setChecked(true);
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_take_picture:

				onClick_takePicture();
			break;

			case R.id.textview_add_edit_profile_date_naissance:
			case R.id.imageview_add_edit_profile_date_naissance:
				// The date text and its icon both toggle the wheel panel.
				if(linearlayout_profile_date.isShown()){
					linearlayout_profile_date.setVisibility(View.GONE);
				}else{
					linearlayout_profile_date.setVisibility(View.VISIBLE);
				}
			break;

			case R.id.vimagetext_add_edit_profile_delete_profile:
				onClick_deleteProfile();
			break;

			case R.id.nb_btn_next:
				onClick_footer_hv_save();
			break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick_deleteProfile(){

		new DialogDeleteProfil(this).show();
	}

	/**
	 * An empty name shows an alert and saves nothing; otherwise the name must not match another
	 * stored profile.
	 */
	public void onClick_footer_hv_save(){

		if(edittext_add_edit_profile_first_lastname.getText().length() > 0){

			boolean doublon = false;
			// A new profile clashes with any stored profile of the same name.
			if(idProfil.equals(""))
				{
				// Any '"' is doubled so it stays inside the double-quoted SQL literal.
				if(ProfileBDD.getAllProfileWithCondition("name = \"" + edittext_add_edit_profile_first_lastname.getText().toString().replace("\"", "\"\"") + "\"").size() > 0){
					doublon = true;
				}
				}else{
				// When editing, rows still carrying the profile's current stored name are
				// excluded, so saving under the same name is not a duplicate.
				if(ProfileBDD.getAllProfileWithCondition("name = \"" + edittext_add_edit_profile_first_lastname.getText().toString().replace("\"", "\"\"") + "\" AND name <> \"" + currentProfile.getName().replace("\"", "\"\"") +"\"").size() > 0){
					doublon = true;
				}
			}
			if(doublon == true){
				new Alert(this, XML.getString("erreurProfileDoublon_title"), XML.getString("erreurProfileDoublon_message")).show();
			}else {

				// Listeners and fields are switched off before the task starts, so no second save,
				// navigation or edit can begin while it runs.
				_autorisationBack = false;
				btn_action.setOnClickListener(null);
				btn_back.setOnClickListener(null);
				btnHome.setOnClickListener(null);
				btnHelp.setOnClickListener(null);
				edittext_add_edit_profile_first_lastname.setEnabled(false);
				edittext_add_edit_profile_team.setEnabled(false);
				edittext_add_edit_profile_size.setEnabled(false);
				edittext_add_edit_profile_weight.setEnabled(false);
				iv_take_picture.setEnabled(false);
				vimagetext_add_edit_profile_delete_profile.setEnabled(false);
				segmentedgroup_profile_hf.setOnCheckedChangeListener(null);
				textview_add_edit_profile_date_naissance.setOnClickListener(null);

				Profile profile = new Profile();

				String nomPrenom = edittext_add_edit_profile_first_lastname.getText().toString();
				String team = edittext_add_edit_profile_team.getText().toString();
				// Only the first character is upper-cased in the default locale, e.g. "jean
				// dupont" becomes "Jean dupont".
				if (nomPrenom != null && nomPrenom.length() > 0) {
					nomPrenom = String.valueOf(nomPrenom.substring(0, 1).toUpperCase(Locale.getDefault())) + edittext_add_edit_profile_first_lastname.getText().toString().substring(1);
				}
				if (team != null && team.length() > 0) {
					team = String.valueOf(team.substring(0, 1).toUpperCase(Locale.getDefault())) + edittext_add_edit_profile_team.getText().toString().substring(1);
				}

				profile.setName(nomPrenom);
				profile.setTeam(team);

				// An empty field leaves the profile's default size; text that does not parse, such
				// as "-", is saved as 0.
				if (!edittext_add_edit_profile_size.getText().toString().equals("")) {

					double size = 0;
					try {
						size = Double.parseDouble(edittext_add_edit_profile_size.getText().toString());
					} catch (NumberFormatException ex) {
						size = 0;
					}
					profile.setSize(size);
				}

				if (!edittext_add_edit_profile_weight.getText().toString().equals("")) {

					double weight = 0;
					try {
						weight = Double.parseDouble(edittext_add_edit_profile_weight.getText().toString());
					} catch (NumberFormatException ex) {
						weight = 0;
					}
					profile.setWeight(weight);
				}

				profile.setGenre(_genre);
				profile.setDateDeNaissance(_currentDateAnniversaire);

				// The new profile is handed to ThreadStoragePicture, which runs on the shared
				// thread pool.
				ThreadStoragePicture tsp = new ThreadStoragePicture(this, profile);
				tsp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else{
            new Alert(this, XML.getString("erreurProfileName_title"), XML.getString("erreurProfileName_message")).show();
        }

	}

	public void onClick_takePicture(){
		DPTP = new DialogProfilTakePicture(this);
		DPTP.show();
	}
	
	public void screenLoad(){
		loadingPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the loading panel, lets back navigation through again and leaves the screen at once.
	 */
	public void screenStopLoad(){
		loadingPanel.setVisibility(View.GONE);
		
		_autorisationBack = true;
		onBackPressed();
	}

	/**
	 * Inits date picker wheels
	 */
	private void initDatePicker() {
		// calendar only supplies the current year, the top of the year wheel; c2 holds the date to
		// show.
		Calendar calendar = Calendar.getInstance();

		Calendar c2 = Calendar.getInstance();
        // With no date yet, the wheels open on today, but _currentDateAnniversaire stays 0 until a
        // wheel is moved.
        if(_currentDateAnniversaire != 0){
            c2.setTimeInMillis(_currentDateAnniversaire);
        } else {
            c2.setTimeInMillis(System.currentTimeMillis());
        }

		if(_currentDateAnniversaire != 0){
			// Shows dd/MM/yyyy with zero padding, e.g. 5 March 1990 reads "05/03/1990" (the month
			// is 0-based in Calendar, hence +1).
			textview_add_edit_profile_date_naissance.setText(String.format("%02d", c2.get(Calendar.DAY_OF_MONTH)) +"/"+String.format("%02d", c2.get(Calendar.MONTH)+1)+"/"+c2.get(Calendar.YEAR));
		} else{
            textview_add_edit_profile_date_naissance.setText("-");
        }

		// month
		final WheelView month = (WheelView) findViewById(R.id.month);
		final WheelView year = (WheelView) findViewById(R.id.year);
		final WheelView day = (WheelView) findViewById(R.id.day);

		day.setCyclic(true);
		// month
		month.setCyclic(true);
		// Any wheel change rebuilds the date from all three wheels and stores it with the time of
		// day of the moment it was built.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar calendar = updateDays(year, month, day);
				_currentDateAnniversaire = calendar.getTimeInMillis();
				Tools.Log("birthDay = "+String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))+"/"+String.format("%02d", calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR));

				textview_add_edit_profile_date_naissance.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))+"/"+String.format("%02d", calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR));

			}
		};

		String months[] = new String[] { XML.getString("month_january"), XML.getString("month_february"), XML.getString("month_march"),
				XML.getString("month_april"), XML.getString("month_may"), XML.getString("month_june"),
				XML.getString("month_july"), XML.getString("month_august"), XML.getString("month_september"),
				XML.getString("month_october"), XML.getString("month_november"), XML.getString("month_december") };

		month.setViewAdapter(new DateArrayAdapter(this, months, -1));
		month.setCurrentItem(c2.get(Calendar.MONTH));
		// year
		int curYear  = calendar.get(Calendar.YEAR);
		// Values run from 0 to the current year, so a wheel index equals the year it shows and
		// setCurrentItem can take the year directly.
		year.setViewAdapter(new DateNumericAdapter(this, 0, curYear, -1));
		year.setCurrentItem(c2.get(Calendar.YEAR) );
		// add listeners
		
		year.addChangingListener(listener);
		// The year and month listeners are added before the initial day is set, and the day
		// listener after it, so setting up the wheels does not itself write a date.
		month.addChangingListener(listener);

		// set current day
		updateDays(year, month, day);
		// Day indexes start at 0 for the 1st, hence the -1.
		day.setCurrentItem(c2.get(Calendar.DAY_OF_MONTH) - 1 );
		
		day.addChangingListener(listener);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private Calendar updateDays(WheelView year, WheelView month, WheelView day) {
		// Returns the date the three wheels show and resizes the day wheel to the chosen month's
		// length.
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before year and month, so a current day such as the 31st cannot push
		// a short month into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, -1));
		// Keeps the chosen day within the month: day 31 selected, then February 2023 chosen, gives
		// maxDays 28 and moves the wheel to index 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		calendar.set(Calendar.DAY_OF_MONTH, curDay);

		return calendar;

	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index of the row being built before the superclass creates its view, so
			// configureTextView can compare it with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,  int current) {

            super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Same index tracking as the string adapter, for the year and day wheels.
			currentItem = index;

			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Clicks on any other id leave _genre unchanged.
		switch (checkedId){
			case R.id.radiobutton_profile_homme:
                _genre = 0;
                break;
			case R.id.radiobutton_profile_femme:
                _genre = 1;
                break;
		}
	}

}
