/*
 * Opens the phone dialer with the tapped row's number filled in, read from the adapter's phones
 * list at the captured position. ACTION_DIAL leaves the user to place the call.
 */
package app.velrivio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PhoneDialListener implements View.OnClickListener {

    public final PhoneLinkAdapter adapter;
    public final int position;

    public PhoneDialListener(PhoneLinkAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        try {
            String phoneNo = adapter.phones.get(position);
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Trimming keeps surrounding whitespace out of the tel: URI. A null entry, or no app
            // to handle the intent, throws and is printed.
            callIntent.setData(Uri.parse("tel:" + phoneNo.trim()));
            adapter.context.startActivity(callIntent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
