package com.daltero.trasform.gj.tinet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltero.trasform.gj.R;
import com.daltero.trasform.gj.view.ProgressWebView;

/** The online-service chat: the server's service page in a web view. */
public class OnlineServerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ProgressWebView webView = new ProgressWebView(requireContext());
        webView.loadUrl(getString(R.string.server_url) + "m/service.html");
        return webView;
    }
}
