/*
 * Feeds a picture grid whose position 0 is a camera tile and whose later positions hold picture
 * paths. Two view types keep the two layouts from being recycled into each other. Camera cells
 * carry a CameraItem and picture cells a GridItemHolder in the view's tag. On every bind a picture
 * holder receives the current SelectionListener and its path, while the camera tile is never
 * rebound.
 */
package com.oblalio.mmv.setting.head.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.head.holder.CameraItem;
import com.oblalio.mmv.setting.head.holder.GridItemHolder;
import com.oblalio.mmv.setting.head.holder.GridItemHolder.SelectionListener;

import java.util.List;

/**
 * 
* ClassName: PicGridAdapter
* Description: 图片选择界面gridView适配器
 */
@SuppressLint("InflateParams")
public class PicGridAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Once set, index 0 holds the null placeholder, so list index and grid position match and
	 * paths start at 1.
	 */
	private List<String> items;
	private String groupKey;
	private AbsListView.LayoutParams itemParams;
	private RelativeLayout.LayoutParams gridParams;
	private boolean singleMode;
	private SelectionListener selectionListener;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	/**
	 * The listener reaches each holder only on its next bind in getView.
	 */
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Like the constructor, this inserts the camera placeholder at index 0.
	 */
	public void setItems(List<String> newItems) {
		// The list is stored without copying and changed in place, so the caller's list also grows
		// by one.
		this.items = newItems;
		if(items != null){
			items.add(0, null);
		}
	}

	public int indexOfItem(String item) {
		// This returns a grid position; for example, the first path gives 1 and an absent path
		// gives -1.
		return items.indexOf(item);
	}

	public int getCount() {
		// The count includes the placeholder, so a folder with 5 pictures yields 6 cells.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Type 0 is the camera tile and type 1 a picture, matching the 2 returned by
		// getViewTypeCount.
		return position == 0 ? 0 : 1;
	}

	public String itemAt(int position) {
		return items.get(position);
	}

	/**
	 * params is applied to the camera tile's root view and gridParams to each picture's thumbnail;
	 * groupKey and singleMode are handed to every holder.
	 */
	public PicGridAdapter(Context context, List<String> items,RelativeLayout.LayoutParams gridParams, AbsListView.LayoutParams params, String groupKey, boolean singleMode) {
		this.context = context;
		this.items = items;
		this.gridParams = gridParams;
		this.itemParams = params;
		this.groupKey = groupKey;
		this.singleMode = singleMode;
		inflater = LayoutInflater.from(context);
		// position 0 is reserved for the camera entry
		if(items != null){
			items.add(0, null);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object tag = null;
		View view = convertView;
		GridItemHolder gridItemHolder = null;

		// The framework recycles only views of the same type, so the tag read in the else branch
		// has the expected class.
		if (view == null) {
			if (getItemViewType(position) == 0) {
				view = inflater.inflate(R.layout.select_pic_camera, null);
				tag = new CameraItem(context, view, itemParams, groupKey);
				view.setTag(tag);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.select_pic_gridview_item, null);
				gridItemHolder = new GridItemHolder(context, view, gridParams, groupKey,singleMode);
				view.setTag(gridItemHolder);
			}
		} else {
			if (getItemViewType(position) == 0) {
				tag = view.getTag();
			} else {
				gridItemHolder = (GridItemHolder) view.getTag();
			}
		}

		// Only picture cells are rebound; the camera tile keeps the CameraItem created at
		// inflation.
		if (getItemViewType(position) > 0) {
			gridItemHolder.setListener(selectionListener);
			gridItemHolder.bind(items.get(position));
		}

		return view;
	}
}
