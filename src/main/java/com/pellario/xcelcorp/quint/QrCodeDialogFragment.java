/*
 * A dialog that shows the user's QR image, loaded with Glide from the stored QR_URL, together with
 * the QR_CODE text from the userdata preferences. Dismissing it sends the refresh broadcast, which
 * makes EventsFragment reload its list.
 */
package com.pellario.xcelcorp.quint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class QrCodeDialogFragment extends DialogFragment {
    ImageView qrImage;
    TextView qrText;


    public QrCodeDialogFragment() {
    }

    // Shows the stored QR image and code
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qr_code_generater, container, false);
        qrImage = view.findViewById(R.id.qr_code_image);
        qrText = view.findViewById(R.id.qr_code_txt);

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // Both values default to empty text when nothing has been stored.
        String qrUrl = sharedPrefs.getString("QR_URL","");
        String qrCode = sharedPrefs.getString("QR_CODE","");

        Glide.with(getActivity()).load(qrUrl).into(qrImage);
        qrText.setText(qrCode);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sent on every dismissal, whether from code, the back key or a tap outside the dialog.
        ApiConfig.sendRefreshBroadcast(getContext());
    }
}
