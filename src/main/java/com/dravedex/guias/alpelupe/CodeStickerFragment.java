/*
 * Shows a single discount code on its own screen. newInstance stores the code in the argument
 * bundle, onCreate copies it into discountCode, and initViews writes it into the discount text
 * view in the Anivers font. onComplete puts a header with a back-style icon on the hosting
 * activity.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dravedex.guias.alpelupe.model.Callback;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

public class CodeStickerFragment extends BaseFragment implements Callback {

    private String discountCode;


    public static Fragment newInstance(String discount) {
        Fragment fragment = new CodeStickerFragment();
        Bundle args = new Bundle();
        args.putString("discount", discount);
        // The code travels in the arguments so it survives the fragment being recreated; onCreate reads
        // it back with the same key.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited layoutRes is assigned before delegating to super.onCreateView, so it
        // already names this screen's layout when the base implementation runs.
        layoutRes = R.layout.fragment_code_sticker;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance, since the "discount" key is only
        // written there.
        discountCode = getArguments().getString("discount");
    }

    @Override
    public void onComplete() {
        mainActivity.setHeader(R.drawable.ic_menu_back_nosotros, null, false);
    }

    @Override
    protected void initViews() {

        FontUtils.findTextViewWithFont(rootView, R.id.tvTitle, "Anivers.otf");
        // If the bundle had no "discount" entry, getString returns null and the text view is given
        // null.
        FontUtils.findTextViewWithFont(rootView, R.id.tvDiscount, "Anivers.otf")
                .setText(discountCode);
    }
}
