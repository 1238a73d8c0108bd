/*
 * Shows the about screen with an up-arrow toolbar and a button that opens a Facebook page. The
 * click handler asks isPackageExisted whether the Facebook app package is installed, and uses an
 * app-scheme link if it is and a web link if not. Up navigation goes through onBackPressed, so the
 * toolbar arrow and the back key close the screen the same way.
 */
package com.selroza.etisalatdialer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class AboutUsActivity extends AppCompatActivity
{

    private Button btnFacebook;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*
          This button opens the Facebook page, in the app if installed, otherwise in the browser
         */
        btnFacebook = findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (isPackageExisted(context, "com.facebook.katana")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001"));
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Returns true only when PackageManager finds the package. NameNotFoundException is the only
     * failure mapped to false, so any other exception still reaches the caller.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library the up event was handled.
        onBackPressed();
        return true;
    }
}
