/*
 * Binds each report type in the given list to a grid cell showing its title and image. A tap on a
 * cell is passed to the report view's gotoMainSLevel with that type. Cells are reused, and a
 * ViewHolder kept in each view's tag holds their child views.
 */
package com.baidu.navisdk.ui.ugc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.ui.ugc.control.UgcOperationActController;
import com.baidu.navisdk.ui.ugc.model.UgcOperationalActModel;
import com.baidu.navisdk.ui.ugc.view.MapPageUgcResportView;
import com.baidu.navisdk.util.jar.JarUtils;

import java.util.ArrayList;

/** The report panel's grid: one item a report type; a tap opens its second level. */
public class UgcChildGrideListAdapter extends BaseAdapter {
    private MapPageUgcResportView mReportView;
    private Activity mActivity;
    /**
     * Held by reference, not copied, so the grid shows later changes only after
     * notifyDataSetChanged.
     */
    private ArrayList<UgcOperationalActModel.UgcBaseDataModel> mList;

    public UgcChildGrideListAdapter(MapPageUgcResportView reportView, Activity activity,
                                    ArrayList<UgcOperationalActModel.UgcBaseDataModel> list) {
        mReportView = reportView;
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only for a new cell. The holder caches both child views so a reused cell
            // skips findViewById.
            convertView = JarUtils.inflate(mActivity, R.layout.nsdk_layout_ugc_report_grid_item, null);
            holder = new ViewHolder();
            holder.mChildIView = (ImageView) convertView.findViewById(R.id.ugc_report_grid_item_iview);
            holder.mChildTView = (TextView) convertView.findViewById(R.id.ugc_report_grid_item_tview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UgcOperationalActModel.UgcBaseDataModel item = mList.get(position);
        holder.mChildTView.setText(item.title);
        // Uses the operation activity's image when it has a URL for this type, else the type's own
        // drawable.
        UgcOperationActController.getInstance().updateImageViewBGroundSrc(item.type, holder.mChildIView);
        // Set on every bind because a reused cell may have shown another item. The final item
        // captured here is the one now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReportView.gotoMainSLevel(item);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView mChildIView;
        public TextView mChildTView;
    }
}
