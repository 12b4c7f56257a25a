/*
 * Runs the onboarding slides in a ViewPager with a dot indicator and previous and next buttons. On
 * each page change, the listener redraws the dots, records currentPage and sets the button labels
 * and visibility for that position. The next button moves the pager forward and, once currentPage
 * is the last index, opens registration and finishes. The indicator always holds five dots, so the
 * slide adapter's page count has to match that for the indexing to stay in range.
 */
package com.meldelor.stockgestionmagic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.adapter.PresentationSlideAdapter;

public class SplashPresentation extends AppCompatActivity {



      private  ViewPager viewPager;
      private  LinearLayout indicatorLayout;
      private TextView [] dots;
      private Button previousButton;
      private  Button nextButton;

    ViewPager.OnPageChangeListener pageChangeListener= new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // called when a page becomes selected
        @Override
        public void onPageSelected(int position) {

           updateDots(position);
            currentPage=position;

            // On the first slide, the previous button is disabled, hidden and cleared of text.
            if(position==0){
                nextButton.setEnabled(true);
                previousButton.setEnabled(false);
                previousButton.setVisibility(View.INVISIBLE);

                previousButton.setText("");
                nextButton.setText("Suivant");

            }else if (position==dots.length-1){
                // On the last slide the next button reads "Démarrer" and opens registration.
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                previousButton.setVisibility(View.VISIBLE);

                previousButton.setText("Précédent");
                nextButton.setText("Démarrer");

            }else{
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                previousButton.setVisibility(View.VISIBLE);

                previousButton.setText("Précédent");
                nextButton.setText("Suivant");
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Starts at 0 and changes only in onPageSelected; the buttons move relative to it.
     */
    private int  currentPage;

    public void updateDots(int position){

        // The dots are rebuilt on every call with a fixed count of five, so position must be
        // between 0 and 4 or dots[position] throws.
        dots= new TextView[5];
        indicatorLayout.removeAllViews();

        for (int i= 0; i<dots.length; i++){
            dots[i]=new TextView(this);
            dots[i].setText("°");
            dots[i].setTextSize(35);
            // Unselected dots use the translucent colour, and only the current position is drawn
            // in plain white.
            dots[i].setTextColor(getResources().getColor(R.color.cl_transparentwhite));

            indicatorLayout.addView(dots[i]);

        }

        if(dots.length>0){
            dots[position].setTextColor(getResources().getColor(R.color.cl_white));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_presentation);

        viewPager=(ViewPager) findViewById(R.id.id_viewpager_slaph);
        indicatorLayout=(LinearLayout)findViewById(R.id.id_slpah_linear);

        previousButton=(Button) findViewById(R.id.id_bprecedent);
        nextButton=(Button) findViewById(R.id.id_suivant);

        PresentationSlideAdapter presentationSlideAdapter= new PresentationSlideAdapter(this);
         viewPager.setAdapter(presentationSlideAdapter);


        // Draws the indicator for the first slide, because the page listener is only called on
        // later changes.
        updateDots(0);


         viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  viewPager.setCurrentItem(currentPage+1);

                 // Registration opens once currentPage equals the last dot index, which is 4 with
                 // five dots.
                 if(currentPage==dots.length-1){
                  startActivity(new Intent(SplashPresentation.this,RegistreActivity.class));
                  finish();
                 }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // On the first slide this button is disabled and hidden, so currentPage-1 is not
                 // reached from page 0 through a click.
                 viewPager.setCurrentItem(currentPage-1);
            }
        });



    }
}
