/*
 * Lists featured links passed in as a serialized list of DigitalInitiative objects. Each row shows
 * an item's title and description, plus a button that opens its website. onCreate fills the
 * adapter from the intent extra, getView binds each recycled row to its item, and Up navigation
 * closes the screen.
 */
package com.h2.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.bean.DigitalInitiative;

import java.util.ArrayList;

public class DetailInsightsDigitalInitProfActivityFragment extends SherlockFragmentActivity {
	
	private ListView lvDigitalInitProf;
	private ArrayList<DigitalInitiative> digitalInitList;
	private DigitalInitAdapter digitalInitAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_detail_insights_digital_init_prof);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Featured Links");
		
		lvDigitalInitProf = (ListView) findViewById(R.id.lvDigitalInitProf);
		
		Bundle extras = getIntent().getExtras();
		// getExtras must not be null here. A missing or empty list leaves the ListView without an
		// adapter, so nothing is shown.
		digitalInitList = (ArrayList<DigitalInitiative>) extras.getSerializable("InsightDigitalInitProfs");
		
		if (digitalInitList != null) {
			
			if (digitalInitList.size() > 0) {
				
				// The resource id -1 is never used for inflating, because getView inflates
				// row_digital_init_prof itself. Items go into the adapter's own store after the
				// adapter is attached.
				digitalInitAdapter = new DigitalInitAdapter(this, -1);
				lvDigitalInitProf.setAdapter(digitalInitAdapter);
				
				// ArrayAdapter.addAll exists only from Honeycomb on, so older versions add the
				// items one at a time with the same result.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        digitalInitAdapter.addAll(digitalInitList);
			    } else {
			    	
			        for (int i = 0; i < digitalInitList.size(); i++) {
			        	digitalInitAdapter.add(digitalInitList.get(i));
			        }
			        
			    }
				
				digitalInitAdapter.notifyDataSetChanged();
				
			}
			
		}
		
	}
	
	
	private class DigitalInitAdapter extends ArrayAdapter<DigitalInitiative> {
		private LayoutInflater inflater = null;

		class ViewHolder {
			private TextView tvTitle, tvDescrip;
			private ImageButton ivWebsite;
		}

		public DigitalInitAdapter(Context context, int txtViewResourceId) {
			super(context, txtViewResourceId);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_digital_init_prof, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvDescrip = (TextView) convertView.findViewById(R.id.tvDescription);
				holder.ivWebsite = (ImageButton) convertView.findViewById(R.id.ivWebsite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getItem reads from the items added in onCreate. The listener is replaced on every
			// call, so a recycled row opens its current item's website and not the one it showed
			// before.
			final DigitalInitiative d = getItem(position);
			holder.tvTitle.setText(d.getTitle());
			holder.tvDescrip.setText(d.getDescription());
			
			holder.ivWebsite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
				    // A VIEW intent with the BROWSABLE category hands the parsed website URL to an
				    // app that can open links. startActivity throws if no such app exists.
				    i.setAction(Intent.ACTION_VIEW);
				    i.addCategory(Intent.CATEGORY_BROWSABLE);
				    i.setData(Uri.parse(d.getWebsite()));
				    startActivity(i);
				}
			});

			return convertView;
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// Only Up navigation is handled here, and it just finishes this screen; all other items go
		// to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);

	}
	
}
