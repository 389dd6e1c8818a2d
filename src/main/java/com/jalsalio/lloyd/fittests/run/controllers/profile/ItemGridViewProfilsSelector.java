/*
 * Adapter for the profile picker grid: each cell shows a profile's name and photo. A profile named
 * P_ADD_PROFILE is drawn instead as the add-profile button. In multiple-selection mode, a cell is
 * marked as selected when its id appears in the static MChronoManuel.profiles list, so the marks
 * change only when that list is updated and the grid is redrawn.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.models.MChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.tools.AutoScaleTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ItemGridViewProfilsSelector extends BaseAdapter {
    private Context context;
    private final ArrayList<Profile> profiles;
    private ContextWrapper cw ;

    private LayoutInflater inflater;
    private boolean isMultipleSelection ;

    public ItemGridViewProfilsSelector(Context c, ArrayList<Profile> profiles, boolean isMultipleSelection ) {
        context = c;
        this.profiles = profiles;
        // The application context is wrapped so that getDir resolves the private "profile"
        // directory, where photos are stored as <id>.jpg.
        cw = new ContextWrapper(c.getApplicationContext());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isMultipleSelection = isMultipleSelection ;

    }
    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; each cell's tag holds the profile's identity
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new grid cell for each profile referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView ;
        // A fresh cell is inflated on every call, and convertView is never reused.
        gridView = inflater.inflate(R.layout.i_grid_view_profils_selector, null);

        Profile profile = profiles.get(position);
        if(!profile.getName().equals("P_ADD_PROFILE")){

            // Real profiles get their integer id as tag, while the add cell below gets the String
            // "P_ADD_PROFILE", so the tag's type tells the two kinds of cell apart.
            gridView.setTag(profile.getId());
            AutoScaleTextView grid_item_text = (AutoScaleTextView) gridView.findViewById(R.id.grid_item_text);
            grid_item_text.setText(profile.getName());

            ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

            File directory = cw.getDir("profile", Context.MODE_PRIVATE);
            File imgProfile = new File(directory.getPath()+"/"+profile.getId()+".jpg");
            // The image loader is used only when a photo file exists on disk; otherwise the square
            // placeholder drawable is shown.
            if(imgProfile.exists()){
                ImageLoader.getInstance().displayImage("file:/"+directory.getPath()+"/"+profile.getId()+".jpg", imageView);
            }
            else
                imageView.setImageResource(R.drawable.profil_photo_carre);

            ImageView grid_item_image_check = (ImageView) gridView.findViewById(R.id.grid_item_image_check);
            grid_item_image_check.setVisibility(View.GONE);
            if (isMultipleSelection)
            {
                boolean is_selected = false ;
                // Matching is by id, not by object identity. For example, the cell for id 3 is
                // marked if any entry in MChronoManuel.profiles has id 3.
                for(Profile p : MChronoManuel.profiles)
                    if(p.getId()==profiles.get(position).getId()){
                        is_selected = true ;
                    }
                if(!is_selected) {
                    grid_item_image_check.setVisibility(View.GONE);
                    gridView.setBackgroundResource(R.color.profile_selector_no_selected);
                }
                else
                {
                    grid_item_image_check.setVisibility(View.VISIBLE);
                    gridView.setBackgroundResource(R.color.profile_selector_selected);
                }

            }
        }
        else{
            ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(R.drawable.profil_photo_add);
            gridView.setTag("P_ADD_PROFILE");
            ImageView grid_item_image_check = (ImageView) gridView.findViewById(R.id.grid_item_image_check);
            grid_item_image_check.setVisibility(View.GONE);
            TextView grid_item_text = (TextView) gridView.findViewById(R.id.grid_item_text);
            // The add cell's label comes from a string resource rather than from the profile name.
            grid_item_text.setText(R.string.profileList_butAddProfile);
            grid_item_text.setTextColor(context.getResources().getColor(R.color.button_texte_color));
        }
        return gridView;
    }
}
