/*
 * Binds a vertical RecyclerView of locations in one of two modes. When mode is "GPS", rows come
 * from the ListDistance list and show a distance; otherwise they come from the ListP list without
 * one. Each row shows a serial number, name and address, and tapping its map area passes latitude,
 * longitude, name, address and phone to the LocationCallback. A null entry in the active list is
 * drawn as a loading row with an indeterminate progress bar. Both constructors attach a scroll
 * listener that records the item count and the last visible position and raises loadMore near the
 * end.
 */
package app.velrivio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LocationCallback;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListDistance;
import com.quamelor.Data.ListP;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the last visible position as of the latest scroll; it can be -1 when no row is
     * visible.
     */
    public int lastVisible;

    /**
     * loadMore becomes true on the first scroll where totalItemCount <= lastVisible +
     * visibleThreshold; for example, 3 <= 10 + 5. It is never set back to false in this class.
     */
    public int visibleThreshold = 5;
    public boolean loadMore;

    public LocationCallback       listener;
    public FragmentActivity context;
    public List<ListP>    items;
    public List<ListDistance> distances;
    /**
     * Only the exact string "GPS" selects the distances list; any other value, including the empty
     * default kept by the list constructor, uses items.
     */
    public String mode="";

    /**
     * List-mode constructor: it leaves mode empty and distances null. The RecyclerView must
     * already have a LinearLayoutManager set, since the cast and the calls below rely on it.
     */
    public LocationListAdapter(RecyclerView recyclerView, List<ListP> items, FragmentActivity context, LocationCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Forces vertical orientation on the caller's layout manager, replacing whatever
        // orientation it had.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                // With 20 items and a threshold of 5, last visible position 15 gives 20 <= 20 and
                // sets loadMore; position 14 gives 20 <= 19 and leaves it false.
                if (!loadMore && totalItemCount <= (lastVisible + visibleThreshold)) {
                    loadMore = true;
                }


            }
        });
    }
    /**
     * Mode-aware constructor: items stays null, so with any mode other than "GPS" getItemCount
     * returns 0.
     */
    public LocationListAdapter(RecyclerView recyclerView, String mode,List<ListDistance> distances,  FragmentActivity context, LocationCallback listener) {
        this.distances = distances;
        this.context = context;
        this.listener = listener;
        this.mode=mode;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                if (!loadMore && totalItemCount <= (lastVisible + visibleThreshold)) {
                    loadMore = true;
                }


            }
        });
    }

    /**
     * Item count seen at the latest scroll; within this class only the scroll listeners write it.
     */
    public int totalItemCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 inflates a data row and type 1 a loading row, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);

            return new ItemViewHolder(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Every data bind resets the texts, the distance visibility and the click listener,
        // because a holder is reused across positions.
        if (viewHolder instanceof ItemViewHolder) {
            if(mode.equals("GPS")){
                // The serial is position+1, so the first row shows 1; a distance of 2.5 shows as
                // "2.5 km away".
                final ListDistance item = distances.get(position);
                ((ItemViewHolder) viewHolder).distance.setVisibility(View.VISIBLE);
                ((ItemViewHolder) viewHolder).serial.setText((position+1)+"");
                ((ItemViewHolder) viewHolder).address.setText(item.getAddress());
                ((ItemViewHolder) viewHolder).name.setText(item.getName());
                ((ItemViewHolder) viewHolder).distance.setText(item.getDistance()+" km away");
                ((ItemViewHolder) viewHolder).showMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on entries without a latitude do nothing; longitude is not checked.
                        if(item.getLat()!=null){
                            listener.onLocation(item.getLat(),item.getLon(),item.getName(),item.getAddress(),item.getPhone());
                        }

                    }
                });
            }else {
                // ListP has no distance, so the distance view is hidden.
                final ListP item = items.get(position);
                ((ItemViewHolder) viewHolder).distance.setVisibility(View.GONE);
                ((ItemViewHolder) viewHolder).serial.setText((position+1)+"");
                ((ItemViewHolder) viewHolder).address.setText(item.getAddress());
                ((ItemViewHolder) viewHolder).name.setText(item.getName());
                ((ItemViewHolder) viewHolder).showMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(item.getLat()!=null){
                            listener.onLocation(item.getLat(),item.getLon(),item.getName(),item.getAddress(),item.getPhone());
                        }

                    }
                });
            }


        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * A null list for the active mode yields zero rows.
     */
    @Override
    public int getItemCount() {
        boolean hasList=false;
        if(mode.equals("GPS")){
            hasList=distances !=null;
            return hasList ? distances.size() :0;
        }
        else {
            hasList=items !=null;
            return hasList ? items.size() :0;
        }

    }

    /**
     * A null entry marks a loading row (type 1) and any other entry a data row (type 0); items [a,
     * b, null] give types 0, 0, 1.
     */
    @Override
    public int getItemViewType(int position) {

        if(mode.equals("GPS")){
            boolean hasEntry =distances.get(position) != null;
            return hasEntry?0:1;

        }else {
            boolean hasEntry =items.get(position) != null;
            return hasEntry ? 0 : 1;
        }


    }



    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {

            super(itemView);


            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        }

    }

    /**
     * Looks up the row's views once, so binding does not repeat the findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public TextView address;
        public TextView name;
        public TextView serial;
        public TextView distance;

        public LinearLayout showMap;

        public ItemViewHolder(View itemView) {

            super(itemView);
            address = (TextView) itemView.findViewById(R.id.txt_address);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            serial = (TextView) itemView.findViewById(R.id.txtSno);
            showMap=(LinearLayout) itemView.findViewById(R.id.linShowMap);
            distance=(TextView) itemView.findViewById(R.id.txt_km);


        }

    }


}
