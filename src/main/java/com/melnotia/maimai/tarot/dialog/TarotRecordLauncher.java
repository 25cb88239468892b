/*
 * Dialog that loads the user's tarot records once its view exists and fills a vertical list with
 * them. The request starts in onViewCreated, and its subscription is handed to the base through
 * addObserver. A success fills the adapter or shows the empty view; a failure only shows a toast.
 */
package com.melnotia.maimai.tarot.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.adapter.TarotRecordAdapter;
import com.melnotia.maimai.tarot.api.TarotRequests;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.tarot.bean.TarotRecord;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;

/**
 * The user's tarot history in a dialog, as the server lists it.
 */
public class TarotRecordLauncher extends BaseDialogFragment {

    private TarotRecordAdapter adapter;

    public static void launch(FragmentActivity activity) {
        // A null or finishing activity gets no dialog. showAllowingStateLoss lets the dialog show
        // even after the activity has saved its state.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new TarotRecordLauncher().showAllowingStateLoss(activity.getSupportFragmentManager(), "TarotRecordLauncher");
    }

    @Override
    protected boolean bindMessages() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tarot_dialog_record, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.tarot_record_list);
        final View empty = view.findViewById(R.id.tarot_record_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TarotRecordAdapter();
        list.setAdapter(adapter);
        addObserver(TarotRequests.getRecords().subscribeWith(new HttpObserver<HttpResponse<List<TarotRecord>>>() {
            @Override
            protected void onSuccess(HttpResponse<List<TarotRecord>> response) {
                // Null and empty lists both count as no records. Example: data [] shows the empty
                // view and leaves the adapter untouched, while three records hide the empty view
                // and fill the adapter.
                boolean none = response.data == null || response.data.isEmpty();
                empty.setVisibility(none ? View.VISIBLE : View.GONE);
                if (!none) {
                    adapter.setNewData(response.data);
                }
            }

            @Override
            protected void onFailure(BaseException e) {
                // On failure the empty view keeps the visibility its layout gives it.
                ToastUtils.showToast(e.getMessage());
            }
        }));
    }
}
