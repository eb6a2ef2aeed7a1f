/*
 * Feeds a ListView with one row per configured section, and each row shows the section name and an
 * icon from the tabbar_images asset folder. The sections are copied once at construction, in the
 * order of the config map's values(). Positions therefore match SectionOnClickListener's only
 * because it makes the same copy. Rows reuse inflated views through a ViewHolder kept as the view
 * tag.
 */
package com.cyvotia.app702455.section;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.Section;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.ui.ViewHolder;
import com.cyvotia.app702455.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * A snapshot taken at construction, so config changes made afterwards are not shown.
	 */
	private List<Section> sections;
	private LayoutInflater inflater;

	public SectionAdapter(Activity source) {
		this.context = source;
		this.inflater = LayoutInflater.from(context);
		this.sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values());
	}

	 public int getCount() {
		return sections.size();
	 }

	 public Object getItem(int position) {
		 return sections.get(position);
	 }

	 public long getItemId(int position) {
		 // The id is the position itself, so ids shift whenever the list order changes.
		 return position;
	 }

	 public View getView(int position, View view, ViewGroup viewGroup) {

		 ViewHolder holder;
		 // A null view means no recycled row is available, so a new row is inflated and its child
		 // views are looked up once.
		 if (view == null) {
			 view = inflater.inflate(R.layout.section_entry, null);
             holder = new ViewHolder();
			 holder.imageView = (ImageView) view.findViewById(R.id.sectionIcon);
			 holder.title = (TextView) view.findViewById(R.id.sectionName);
			 view.setTag(holder);
		 } else {
			 holder = (ViewHolder) view.getTag();
		 }
		 
		 Section entry = sections.get(position);
		 
		 holder.title.setText(entry.getSectionName());

		 // A recycled row drops the icon of the section it showed before; with no icon path, or
		 // one that fails to load, the row shows none.
		 holder.imageView.setImageDrawable(null);
		 if (entry.getIconPath() != null) {
			 // For example, an icon path of home.png opens the asset tabbar_images/home.png.
			 String iconPath = "tabbar_images/" + entry.getIconPath();
			 InputStream in = null;
			 try{
				 in = context.getAssets().open(iconPath);
				 Bitmap bitmap = ImageUtils.load(in);
				 holder.imageView.setImageBitmap(bitmap);
			 } catch (IOException e) {
				 // A missing or unreadable icon is reported and the row is shown without one.
				 ErrorHandler.handleException(e);
			 } finally {
				 if(in != null)
					 try {
						 in.close();
					 } catch (IOException e) {
						 ErrorHandler.handleException(e);
					 }
			 }
		 }

		 view.setTag(holder);

		 return view;
	 }

}
