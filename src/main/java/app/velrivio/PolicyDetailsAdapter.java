/*
 * Feeds a ListView of editable policy rows, each with a policy number field, a registration number
 * field and a delete button. getView reuses views through a holder stored as the view's tag. It
 * keeps both fields' text in step with this adapter's list and the activity's policies list at the
 * same index. It also deletes a row from the policy_details table and from the activity's list.
 * The activity must be a MyPoliciesActivity, since the watchers and the delete handler cast it
 * without a check.
 */
package app.velrivio;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.PolicyData;
import com.quamelor.onetouchUAT.MyPoliciesActivity;

import java.util.ArrayList;

public class PolicyDetailsAdapter extends BaseAdapter {

    public ArrayList<PolicyData> policies = new ArrayList<PolicyData>();
    /**
     * Replaced on every getView call, so it always refers to the row most recently built.
     */
    public PolicyDetailsViewHolder holder = null;
    public LayoutInflater inflater = null;
    public Activity activity;


    /**
     * The given list is kept as it is, so later changes to it show here after
     * notifyDataSetChanged.
     */
    public PolicyDetailsAdapter(ArrayList policyArrayList, Activity activity) {
        this.policies = policyArrayList;
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        System.out.println("policyArrayList111====="+policies.size());
        return policies.size();
    }

    @Override
    public Object getItem(int position) {
        return policies.get(position);
    }

    /**
     * Ids are positions, so they shift when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated and its three child views are looked up once, then stored as the
        // view's tag so a reused view skips the lookup.
        if (convertView == null) {

            holder = new PolicyDetailsViewHolder();
            convertView = inflater.inflate(R.layout.item_policydetails, null);

            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.butdelete);
            holder.policyNoEdit = (EditText) convertView.findViewById(R.id.edtpolicyno);
            holder.policyRegEdit = (EditText) convertView.findViewById(R.id.edtpolicyregno);

            convertView.setTag(holder);

        } else {

            holder = (PolicyDetailsViewHolder) convertView.getTag();
            // A reused view drops the watchers of the row it showed before, so they no longer
            // write to that row's position.
            holder.policyNoEdit.removeTextChangedListener(holder.policyNoWatcher);
            holder.policyRegEdit.removeTextChangedListener(holder.policyRegWatcher);

        }

        // The text is set after the old watchers are removed and before the new ones are added, so
        // filling the fields from the data writes nothing back into either list.
        holder.policyNoEdit.setText(policies.get(position).getPolicyno());
        holder.policyRegEdit.setText(policies.get(position).getPolicyregno());

        // The watcher is stored in the holder so the next reuse of this view can remove it. Each
        // edit is written to both this adapter's list and the activity's list at this row's
        // position.
        holder.policyNoEdit.addTextChangedListener(holder.policyNoWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {

                String pnumber = editable.toString();

                policies.get(position).setPolicyno(pnumber);

                ((MyPoliciesActivity) activity).policies.get(position).setPolicyno(pnumber);

            }

        });

        holder.policyRegEdit.addTextChangedListener(holder.policyRegWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {

                String regnumber = editable.toString();

                policies.get(position).setPolicyregno(regnumber);

                ((MyPoliciesActivity) activity).policies.get(position).setPolicyregno(regnumber);

            }

        });

        // Takes the policy id from the activity's list at this position. It deletes the
        // policy_details row whose policy_id matches, closes the database, and then removes the
        // entry from the activity's list.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyPoliciesActivity policyActivity = (MyPoliciesActivity)activity;
                SQLiteOpenHelper dbHelper = policyActivity.policyDatabase;
                String policyid = policyActivity.policies.get(position).getPolicyid();
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                writableDatabase.delete("policy_details", "policy_id=?", new String[]{String.valueOf(policyid)});
                writableDatabase.close();
                policyActivity.policies.remove(position);
                // After the refresh, the adapter is set on the list view again, and the activity's
                // fitListToContent is then called with the list view.
                policyActivity.policyAdapter.notifyDataSetChanged();
                policyActivity.policyListView.setAdapter(policyActivity.policyAdapter);
                policyActivity.fitListToContent(policyActivity.policyListView);

            }
        });

        return convertView;
    }


    /**
     * Keeps the child views and the two watchers last added to them, so a reused view can detach
     * its old watchers.
     */
    public static class PolicyDetailsViewHolder {

        public ImageButton deleteButton;
        public EditText policyNoEdit, policyRegEdit;
        public TextWatcher policyNoWatcher, policyRegWatcher;
    }
}
