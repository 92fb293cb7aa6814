package app.velrivio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Mode "GPS" lists ListDistance entries with distances; any other mode, the default "" included,
 * lists ListP entries. Only the active mode's list is set.
 */
public class LocationListAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int lastVisible;

    /**
     * loadMore turns true once firstVisible <= lastVisible + visibleThreshold, e.g. first 3 and
     * last 10 give 3 <= 15. Nothing here resets it to false.
     */
    public int visibleThreshold = 5;
    public boolean loadMore;

    public LocationCallback       listener;
    public FragmentActivity context;
    public List<ListP>    items;
    public List<ListDistance> distances;
    public String mode="";

    /**
     * With this constructor mode stays "", so items feeds the list and distances remains null.
     */
    public LocationListAdapterV2(RecyclerView recyclerView, List<ListP> items, FragmentActivity context, LocationCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        // Requires a LinearLayoutManager already attached to the RecyclerView; any other manager
        // throws on the cast or the following call.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.setOrientation(1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                firstVisible = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                if (!loadMore && firstVisible <= (lastVisible + visibleThreshold)) {
                    loadMore = true;
                }


            }
        });
    }
    /**
     * mode must be exactly "GPS" for distances to be read. Otherwise the adapter reads items, left
     * null here, and shows no rows.
     */
    public LocationListAdapterV2(RecyclerView recyclerView, String mode,List<ListDistance> items,  FragmentActivity context, LocationCallback listener) {
        this.distances = items;
        this.context = context;
        this.listener = listener;
        this.mode=mode;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.setOrientation(1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                firstVisible = linearLayoutManager.getItemCount();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                if (!loadMore && firstVisible <= (lastVisible + visibleThreshold)) {
                    loadMore = true;
                }


            }
        });
    }

    public int firstVisible;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Type 0 inflates a data row and type 1 a loading row; other types yield null.
        if (i == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_row, viewGroup, false);

            return new ItemViewHolder(view);

        } else if (i == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, viewGroup, false);

            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ItemViewHolder) {
            if(mode.equals("GPS")){
                // Serial numbers are one-based. Distance reads "<distance> km away", e.g. 2.5
                // shows "2.5 km away".
                final ListDistance item = distances.get(position);
                ((ItemViewHolder) viewHolder).distance.setVisibility(View.VISIBLE);
                ((ItemViewHolder) viewHolder).serial.setText((position+1)+"");
                ((ItemViewHolder) viewHolder).address.setText(item.getAddress());
                ((ItemViewHolder) viewHolder).name.setText(item.getName());
                ((ItemViewHolder) viewHolder).distance.setText(item.getDistance()+" km away");
                ((ItemViewHolder) viewHolder).showMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on an entry with a null latitude does nothing.
                        if(item.getLat()!=null){
                            listener.onLocation(item.getLat(),item.getLon(),item.getName(),item.getAddress(),item.getPhone());
                        }

                    }
                });
            }else {
                // The distance view is hidden for ListP rows, which supply no distance here.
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

    @Override
    public int getItemCount() {
        // A null list for the current mode gives a count of 0.
        boolean size=false;
        if(mode.equals("GPS")){
            size=distances !=null;
            return size ? distances.size() :0;
        }
        else {
            size=items !=null;
            return size ? items.size() :0;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Null entries map to the loading row type 1; all others map to data row type 0.
        if(mode.equals("GPS")){
            boolean a =distances.get(position) != null;
            return a?0:1;

        }else {
            boolean a =items.get(position) != null;
            return a ? 0 : 1;
        }


    }



    /**
     * Bound loading rows only have their progress bar set to indeterminate.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View inflate) {

            super(inflate);


            progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);

        }

    }

    /**
     * item_row must contain txt_address, txt_name, txtSno, linShowMap and txt_km.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public TextView address;
        public TextView name;
        public TextView serial;
        public TextView distance;

        public LinearLayout showMap;

        public ItemViewHolder(View inflate) {

            super(inflate);
            address = (TextView) inflate.findViewById(R.id.txt_address);
            name = (TextView) inflate.findViewById(R.id.txt_name);
            serial = (TextView) inflate.findViewById(R.id.txtSno);
            ImageView showImg = (ImageView) inflate.findViewById(R.id.txtShowMap);
            showMap=(LinearLayout) inflate.findViewById(R.id.linShowMap);
            distance=(TextView) inflate.findViewById(R.id.txt_km);


        }

    }


}
