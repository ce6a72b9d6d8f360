/*
 * Shows a full-width drop-down popup listing folders from a FileFolderSelectAdapter. The
 * constructor inflates the layout, sizes the popup and registers itself as the adapter's selection
 * listener. A selection dismisses the popup and passes the same arguments on to the outer listener
 * set through setFolderItemSelectListener. show anchors the popup directly under a given view.
 */
package com.norvetia.muma.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvetia.muma.R;
import com.norvetia.muma.view.adapter.FileFolderSelectAdapter;
import com.norvetia.uilibrary.DisplayManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class TopPopView extends PopupWindow implements FileFolderSelectAdapter.OnFolderItemSelectListener {

    FileFolderSelectAdapter adapter;
    Context ctx;

    FileFolderSelectAdapter.OnFolderItemSelectListener folderItemSelectListener;

    public void setFolderItemSelectListener(FileFolderSelectAdapter.OnFolderItemSelectListener folderItemSelectListener) {
        this.folderItemSelectListener = folderItemSelectListener;
    }

    /**
     * Only replaces the field; the RecyclerView keeps the adapter set in the constructor.
     */
    public void setAdapter(FileFolderSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public TopPopView(Context context, FileFolderSelectAdapter adapter, int height) {
        super(context);
        ctx = context;
        View view = LayoutInflater.from(ctx).inflate(R.layout.popwindow_top, null);
        RecyclerView view1 = (RecyclerView) view.findViewById(R.id.rv_top_pop);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // the popup fills the screen below the given height
        this.setHeight(DisplayManager.INSTANCE.getScreenHeight() - height);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimTop);
        // The int 0xffffff has zero alpha, so the background drawable is fully transparent.
        ColorDrawable drawable = new ColorDrawable(0xffffff);
        this.setBackgroundDrawable(drawable);

        this.adapter = adapter;
        // Routes item clicks to this popup first, so it can dismiss itself before forwarding them.
        this.adapter.setFolderItemSelectListener(this);
        view1.setLayoutManager(new LinearLayoutManager(ctx));
        view1.setAdapter(this.adapter);
    }

    public void show(View view) {
        showAsDropDown(view, 0, 0);
    }

    @Override
    public void onFolderItemSelect(int position, @NotNull String folderName, boolean isChecked) {
        // Without an outer listener, a selection neither closes the popup nor goes anywhere.
        if (folderItemSelectListener != null) {
            dismiss();
            folderItemSelectListener.onFolderItemSelect(position, folderName, isChecked);
        }
    }

    private void judgeShowDialog() {
        try {
            long nowTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to a date-only string and parsing it back drops the time of day, so both
            // dates become midnight in the local time zone.
            Date shownDate = sdf.parse(sdf.format(Long.valueOf(0L)));
            sdf.parse(sdf.format(Long.valueOf(nowTime))).after(shownDate);
        } catch (Exception e) {
        }
    }
}
