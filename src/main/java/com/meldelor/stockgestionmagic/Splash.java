/*
 * Shows the launch screen, then asks for permission to write to external storage after a delay.
 * When permission is granted, it creates all the database tables, seeds default parameters on the
 * first run, and opens the login screen if a user exists or the presentation slides otherwise.
 * When the result for its request code arrives, the splash finishes whether access was granted or
 * refused.
 */
package com.meldelor.stockgestionmagic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.meldelor.stockgestionmagic.basedonnee.CategorieDepenseDao;
import com.meldelor.stockgestionmagic.basedonnee.ClientDao;
import com.meldelor.stockgestionmagic.basedonnee.DateValueDao;
import com.meldelor.stockgestionmagic.basedonnee.DepensesDao;
import com.meldelor.stockgestionmagic.basedonnee.DetailsVentesDao;
import com.meldelor.stockgestionmagic.basedonnee.EntrepriseDao;
import com.meldelor.stockgestionmagic.basedonnee.FournisseurDao;
import com.meldelor.stockgestionmagic.basedonnee.LicenceDatabase;
import com.meldelor.stockgestionmagic.basedonnee.ParametreBooleanDao;
import com.meldelor.stockgestionmagic.basedonnee.ProduitDao;
import com.meldelor.stockgestionmagic.basedonnee.StringParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.TimeParameterTable;
import com.meldelor.stockgestionmagic.basedonnee.UniteDao;
import com.meldelor.stockgestionmagic.basedonnee.UtilisateurDao;
import com.meldelor.stockgestionmagic.basedonnee.VentesDao;

public class Splash extends AppCompatActivity {

    /**
     * Delay in milliseconds between showing the splash and asking for the permission.
     */
    private  static int delayMillis= 3000 ;
    /**
     * This is an Integer compared with the int requestCode below; unboxing makes that a comparison
     * of values.
     */
    Integer  permissionRequestCode=113;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



     setContentView(R.layout.activity_splash);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }



        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The answer arrives in onRequestPermissionsResult with this request code.
                ActivityCompat.requestPermissions(Splash.this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);



            }

        },delayMillis);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode==permissionRequestCode){

            // An empty grantResults array, which occurs when the request is interrupted, is
            // handled the same as a refusal.
            if(grantResults.length>0&& grantResults[0]==PackageManager.PERMISSION_GRANTED){


                // create the database tables
                EntrepriseDao.createTable();
                UtilisateurDao.createTable();
                ClientDao.createTable();
                FournisseurDao.createTable();
                ProduitDao.createTable();
                VentesDao.createTable();
                DetailsVentesDao.createTable();
                LicenceDatabase.createLicenceTable();
                ParametreBooleanDao.createTable();
                StringParameterTable.createTable();
                DateValueDao.createTable();
                DepensesDao.createTable();
                CategorieDepenseDao.createTable();
                TimeParameterTable.createTable();
                UniteDao.createTable();

                // Defaults are seeded only when the boolean parameter table is empty, so that
                // table alone decides whether the first-run defaults are inserted into all five
                // tables.
                if (ParametreBooleanDao.countRows() <= 0) {
                    ParametreBooleanDao.insertDefaults();
                    StringParameterTable.insertDefaults();
                    CategorieDepenseDao.insertDefaults();
                    TimeParameterTable.insertDefaults();
                    UniteDao.insertDefaultUnits();
                }

                // an existing user goes to the login, otherwise to the presentation
                Intent intent;
                if (UtilisateurDao.hasAny()) {
                    intent=new Intent(Splash.this, Login.class);
                }
                else{
                    intent=new Intent(Splash.this, SplashPresentation.class);
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();






            }
            else
            {

                Toast.makeText(getApplicationContext()," Accès à la mémoire réfusé",Toast.LENGTH_LONG).show();

            }

 // Runs after either branch, so a refusal closes the splash with only the toast shown.
 finish();

        }
        else{

            // Results for other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
