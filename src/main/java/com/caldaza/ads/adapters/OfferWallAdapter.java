/*
 * Feeds an AdapterView with offer-wall rows. Each row shows an item's icon, name and download
 * count, plus one of three buttons chosen by whether the item's package is installed and whether
 * the item pays coins. The constructor copies the given list into the adapter's own list. getView
 * inflates or recycles a row and binds it, and every clickable part of a row reports the same
 * position and item to the one Listener set through setListener. A null listener makes those
 * clicks do nothing.
 */
package com.caldaza.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldaza.ads.R;
import com.caldaza.ads.models.MOfferWallItem;
import com.caldaza.ads.utils.Utils;

import java.util.ArrayList;

public class OfferWallAdapter extends BaseAdapter {
    protected ArrayList<MOfferWallItem> items = new ArrayList<>();
    protected Activity mContext;

    /**
     * Receives every row click, whether on the row, the icon or any visible button. The field is
     * read at click time, so a listener set after rows are bound still gets their clicks.
     */
    public interface Listener {
        void onItemSelected(int position, MOfferWallItem item);

    }

    /**
     * Scratch reference to the holder of the row being bound; it is reassigned on each getView
     * call, so its value only matters within one call.
     */
    private Holder holder;

    public OfferWallAdapter(Activity context, ArrayList<MOfferWallItem> list) {
        mContext = context;
        // Copies the elements, so later changes to the caller's list are not seen here, unlike
        // setItems, which shares the list it is given.
        items.addAll(list);

    }

    public int getCount() {
        return items.size();
    }

    public MOfferWallItem getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A new row is inflated only when there is no recycled view. Its child views are
            // looked up once and cached in a Holder stored as the view's tag, which the else
            // branch reads back.
            convertView = View.inflate(getContext(), R.layout.item_offerwall, null);
            holder = new Holder();
            holder.imvAppIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
            // The placeholder is set as a background, so it stays behind whatever image Glide
            // loads into the icon.
            holder.imvAppIcon.setBackgroundResource(R.drawable.no_image);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_game);
            holder.tvCountDownloaded = (TextView) convertView.findViewById(R.id.tv_number);
            holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
            holder.btnInstall = (Button) convertView.findViewById(R.id.btn_install);
            holder.btnCoin = (Button) convertView.findViewById(R.id.btn_coin_item);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        final MOfferWallItem item = items.get(position);

        Glide.with(mContext.getApplicationContext())
                .load(item.getAppIconUrl())
                .into(holder.imvAppIcon);
        holder.tvName.setText(item.getName());
        // The count arrives as a string, and a value that is not a decimal integer makes parseInt
        // throw NumberFormatException. Counts above 9999 are shown in thousands by integer
        // division, e.g. 12345 becomes 12 and shows as 12K, while 9999 shows as is.
        int cDownload = Integer.parseInt(item.getCountDownloaded());
        if(cDownload > 9999){
            cDownload =  cDownload/1000;
            holder.tvCountDownloaded.setText( cDownload + "K");
        }else {
            holder.tvCountDownloaded.setText(cDownload + "");
        }
        // Exactly one of the three buttons is left visible: Open for an installed package,
        // otherwise Coin when the item pays more than zero coins, and Install when it pays zero or
        // less. INVISIBLE rather than GONE keeps the hidden buttons' space in the row.
        if(Utils.isPackageInstalled(getContext(), item.getPackageName())){
            holder.btnOpen.setVisibility(View.VISIBLE);
            holder.btnCoin.setVisibility(View.INVISIBLE);
            holder.btnInstall.setVisibility(View.INVISIBLE);
        }else {
            holder.btnOpen.setVisibility(View.INVISIBLE);
            int coin = item.getCoin();
             if(coin <= 0){
                holder.btnInstall.setVisibility(View.VISIBLE);
                holder.btnCoin.setVisibility(View.INVISIBLE);
            }else {
                 holder.btnInstall.setVisibility(View.INVISIBLE);
                 holder.btnCoin.setVisibility(View.VISIBLE);
                 // e.g. a coin value of 50 shows as +50.
                 holder.btnCoin.setText("+"+coin);
                 holder.btnCoin.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if(listener != null){
                             listener.onItemSelected(position, item);
                         }
                     }
                 });

             }
        }


        // These listeners are set on every bind, replacing the ones left from the row's previous
        // item, so a recycled view reports its current position and item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemSelected(position, item);
                }
            }
        });
        holder.imvAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemSelected(position, item);
                }
            }
        });
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemSelected(position, item);
                }
            }
        });
        holder.btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemSelected(position, item);
                }
            }
        });

        return convertView;
    }

    private static class Holder {
         public ImageView imvAppIcon;
        public TextView tvName;
        public TextView tvCountDownloaded;
        public Button btnOpen;
        public Button btnInstall;
        public Button btnCoin;
    }

    /**
     * Shares the given list rather than copying it; getCount and getView read the new list from
     * their next call on.
     */
    public void setItems(ArrayList<MOfferWallItem> items){
        this.items = items;
    }

    protected Context getContext() {
        return mContext;
    }


    protected Listener listener;

    public void setListener(Listener listener){
        this.listener = listener;
    }
}
