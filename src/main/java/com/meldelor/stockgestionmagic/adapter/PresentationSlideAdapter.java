/*
 * Feeds a five-page introductory slideshow in which each page shows an image, a title and a
 * description. Three arrays are indexed by the same position; getCount takes the size from the
 * image array. instantiateItem inflates a page, fills it and adds it to the container, returning
 * the view itself as the page key, which isViewFromObject and destroyItem then use.
 */
package com.meldelor.stockgestionmagic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelor.stockgestionmagic.R;

public class PresentationSlideAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    /**
     * Pages are ordered by index across all three arrays; adding a slide means adding an entry at
     * the same position in each, since getCount uses only this array's length.
     */
    private int slideImages[] = {R.drawable.stockassistance,
            R.drawable.caisse,
            R.drawable.rapport_sms,
            R.drawable.ic_history_24dp,
            R.drawable.stockassistancelogo};
    private String slideTitles[] = {"Mes Produits",
            "Caisse enrégistreuse",
            "Rapport SMS",
            "Historique des activités",
            "Bienvenue"};

    /**
     * One description per slide, in the same order as slideTitles, with embedded line breaks for
     * the text view.
     */
    private String slideDescriptions[] = {"Gestion optimale des vos produits\n " +
            "Connaitre la valeur marchande de votre stock \n" +
            " connaitre le Prix d'achat, de vente et le bénéfice de chaque produit \n " +
            "approvisionner et réajuster la quantité du stock",

            "Vendre vos produits facilement par l'affichage du prix de vente \n " +
                    "Possibilité de vendre à crédit \n " +
                    "Après chaque vente possibilité de connaitre de la vente"
            , "Possibilté pour le patron de l'entréprise de suivre son activité en cas d'absence," +
            " lorsque le rapport sms des activités est activé"
            ,
            "Historique de vos ventes et dépenses sont affichés de manière journalière, mensuelle" +
                    " et annuelle, vous avez ainsi la maîtrise de l'entréprise"
            , "Nous sommes à votre disposition"
    };

    private Context context;

    public PresentationSlideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return slideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself, so an identity check finds the match; the cast
        // expects slide_layout's root to be a RelativeLayout.
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched from the context on each call and kept in a field that only this
        // method uses.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without attaching and then calling addView below puts the page in the
        // container exactly once, as the pager requires of instantiateItem.
        View view = inflater.inflate(R.layout.slide_layout, container, false);

        ImageView slideImageView = (ImageView) view.findViewById(R.id.id_iv_slaph);
        TextView slideHeading = (TextView) view.findViewById(R.id.id_titre_presentation);
        TextView slideDescription = (TextView) view.findViewById(R.id.id_presentation);

        slideImageView.setImageResource(slideImages[position]);
        slideHeading.setText(slideTitles[position]);
        slideDescription.setText(slideDescriptions[position]);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned for this position.
        container.removeView((RelativeLayout) object);
    }
}
