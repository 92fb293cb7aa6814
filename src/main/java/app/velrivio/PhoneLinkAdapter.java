/*
 * Lists phone numbers as underlined, tappable text. Each row is wired to a PhoneDialListener that
 * reads the same phones list by position, so the number dialled is the one shown in that row. A
 * comma view is hidden on the first row and shown on every later row.
 */
package app.velrivio;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;

import java.util.List;

public class PhoneLinkAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<String> phones;

    public PhoneLinkAdapter(Context context, List<String> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phonelink, parent, false);
        return new PhoneLinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PhoneLinkViewHolder viewHolder = (PhoneLinkViewHolder) holder;
        // The underline flag is OR-ed onto the existing paint flags so other flags stay set.
        // Applying it again on a recycled row changes nothing.
        viewHolder.phoneText.setPaintFlags(viewHolder.phoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.phoneText.setText(phones.get(position));

        // The comma is hidden only on row 0, so three numbers show two commas, one on each row
        // after the first.
        if(position==0){
            viewHolder.commaText.setVisibility(View.GONE);
        }else{
            viewHolder.commaText.setVisibility(View.VISIBLE);
        }

        viewHolder.phoneText.setOnClickListener(new PhoneDialListener(this, position));

    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    public class PhoneLinkViewHolder extends RecyclerView.ViewHolder {
        public TextView phoneText,commaText;

        public PhoneLinkViewHolder(View itemView) {
            super(itemView);
            phoneText=(TextView)itemView.findViewById(R.id.txtPhone);
            commaText=(TextView)itemView.findViewById(R.id.txtComma);
        }
    }

}
