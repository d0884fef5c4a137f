/*
 * Shows one user's profile photo full screen, with their name as the toolbar title. onCreate reads
 * the "uid" intent extra, fetches that user through RealmHelper, and hands their stored image path
 * to Glide for the ImageView. Without the extra, the activity leaves at once.
 */
package com.soldarel.connect.chat.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.soldarel.connect.R;
import com.soldarel.connect.chat.model.User;
import com.soldarel.connect.chat.utils.RealmHelper;

public class ProfilePhotoActivity extends AppCompatActivity {
    private Toolbar toolbarProfile;
    private ImageView profileFullScreen;
    String profilePhotoPath;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);

        this.toolbarProfile = (Toolbar) findViewById(R.id.toolbar_profile);
        this.profileFullScreen = (ImageView) findViewById(R.id.profile_full_screen);
        setSupportActionBar(this.toolbarProfile);
        // Shows the up arrow whose clicks onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("uid")) {
            String userId = getIntent().getStringExtra("uid");
            this.user = RealmHelper.getInstance().getUser(userId);
            this.profilePhotoPath = this.user.getImagePath();
            getSupportActionBar().setTitle(this.user.getUserName());
            loadImage();
            return;
        }
        // Only reached when no "uid" extra was passed, so no user or image is loaded.
        onBackPressed();
    }

    private void loadImage() {
        // TextUtils.isEmpty treats null and "" alike, so Glide is skipped and the ImageView keeps
        // its layout content.
        if (!TextUtils.isEmpty(this.user.getImagePath())) {
            Glide.with(this).load(this.user.getImagePath()).into(this.profileFullScreen);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
