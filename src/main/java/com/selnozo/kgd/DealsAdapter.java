/*
 * Adapts a list of DealSummary items to deal_row views. getView reuses or inflates a row, fills it
 * through the static showDeal and sets a click that starts DealDetailActivity. DealDetailActivity
 * also calls showDeal, passing its own callback. Images arrive later through processBitmap, which
 * puts each bitmap into the ImageView that its download was started for.
 */
package com.selnozo.kgd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A deal_row per deal; tapping a row opens DealDetailActivity for that deal.
 */
public class DealsAdapter extends ArrayAdapter<DealSummary> implements WebCallBackImage {
    private Activity activity;

    public DealsAdapter(Activity activity, ArrayList<DealSummary> dealSummaries) {
        super(activity, R.layout.deal_row, dealSummaries);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the old deal's texts and listener, which showDeal and the new
        // listener below overwrite.
        View row = convertView == null ? activity.getLayoutInflater().inflate(R.layout.deal_row, parent, false) : convertView;
        final DealSummary dealSummary = getItem(position);
        showDeal(row, dealSummary, this);
        // Set again on every call so that a recycled row opens the deal it now shows, not the one
        // it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DealDetailActivity.class);
                intent.putExtra("id", dealSummary.getCntId());
                activity.startActivity(intent);
            }
        });
        return row;
    }

    /**
     * Fills the deal_row views, which the deal detail screen shows too, and fetches the image.
     */
    static void showDeal(View row, DealSummary dealSummary, WebCallBackImage webCallBackImage) {
        ((TextView) row.findViewById(R.id.dealName)).setText(dealSummary.getDealsName());
        ((TextView) row.findViewById(R.id.dealLocation)).setText(dealSummary.getLocation());
        ((TextView) row.findViewById(R.id.dealPrice)).setText("\u20B9 " + dealSummary.getKgPrice());
        ((TextView) row.findViewById(R.id.dealDiscount)).setText(dealSummary.getDiscount() + "% off");
        ((TextView) row.findViewById(R.id.dealDistance)).setText(dealSummary.getDistance().isEmpty() ? "" : dealSummary.getDistance() + " km");
        ImageView imageView = (ImageView) row.findViewById(R.id.dealImage);
        // Clearing first keeps a recycled row from showing the previous deal's picture until the
        // new one arrives.
        imageView.setImageBitmap(null);
        // The callback gets this ImageView back along with the bitmap, so it need not track which
        // row asked for the image.
        new DownloadWebUrlImage(dealSummary.getDealsImage(), webCallBackImage, imageView, 3456).execute();
    }

    @Override
    public void processBitmap(@Nullable Bitmap result, int requestCode, int responseCode, String responseMessage, ImageView imageView) {
        imageView.setImageBitmap(result);
    }
}
