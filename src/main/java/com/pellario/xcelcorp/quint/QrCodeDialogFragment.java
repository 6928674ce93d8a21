package com.pellario.xcelcorp.quint;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c_2;

public class QrCodeDialogFragment extends android.support.v4.app.h {
    ImageView qrImage;
    TextView qrText;


    public QrCodeDialogFragment() {
    }

    // Shows the stored QR image and code
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qr_code_generater, container, false);
        qrImage = view.findViewById(R.id.qr_code_image);
        qrText = view.findViewById(R.id.qr_code_txt);

        SharedPreferences sharedPrefs = n().getSharedPreferences("userdata",0);
        String qrUrl = sharedPrefs.getString("QR_URL","");
        String qrCode = sharedPrefs.getString("QR_CODE","");

        c_2.a(n()).a(qrUrl).a(qrImage);
        qrText.setText(qrCode);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ApiConfig.sendRefreshBroadcast(l());
    }
}
