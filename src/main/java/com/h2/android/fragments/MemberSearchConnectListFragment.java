/*
 * Loads the selectable attribute options in the background, sorts them by category into four
 * expandable groups with a checkbox per option, and then lets the user either search for members
 * with the checked attributes or send a connect request with notes, depending on a static mode
 * flag. Checked options live in a static map from option text to option value. The adapter's
 * checkbox listeners write that map, and createFilters turns its values into an id list before
 * each network call. Loading ends in processTaskResults on both the loader path and the AsyncTask
 * path; it builds the list and reveals the action-bar button.
 */
package com.h2.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import co.h2.R;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.h2.android.application.H2Application;
import com.h2.android.bean.ExpandableStaticListView;
import com.h2.android.bean.Member;
import com.h2.android.bean.Response;
import com.h2.android.bean.UserOptions;
import com.h2.android.util.SpinnerLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MemberSearchConnectListFragment extends SherlockListFragment{
	/**
	 * Static, so every instance shares one mode. It is unboxed in onActivityCreated and
	 * onCreateOptionsMenu, so setSearchMode must run before the fragment reaches its activity or a
	 * NullPointerException follows.
	 */
	private static Boolean searchMode;
	/**
	 * Static handles filled in onActivityCreated and used by the static getMS, which the static
	 * loader class also calls, so both must be set before any load starts.
	 */
	private static H2Application app;
	private static Context context;
	private SpinnerLoader progressDialog;
	private TextView tvText1, tvRequestNotesTit;
	private EditText etRequestNotes;
	private ScrollView scrollView;
	private static List<UserOptions> countries, sectors, productSide, businessSide;
	private ExpandableStaticListView expListView;
	/**
	 * Maps each checked option's text to its value. The LinkedHashMap keeps check order, which
	 * becomes the order of the ids in filters. Because it is keyed by text, options with equal
	 * text share one entry and one checked state. It stays null between onActivityCreated and the
	 * first non-null load result.
	 */
	private static LinkedHashMap<String, Integer> chkBoxList;
	private List<String> listDataHeader;
	private HashMap<String, List<UserOptions>> listDataChild;
	/**
	 * Comma-separated ids rebuilt by createFilters; Search wraps them in brackets and Send passes
	 * them unchanged.
	 */
	private static String filters;
	/**
	 * Read by onCreateOptionsMenu. It becomes true only after a non-empty option list has loaded,
	 * so the search or send button stays hidden until there is something to tag.
	 */
	private Boolean showActionOnABar = false;
    SharedPreferences settings;
    /**
     * Name of the SharedPreferences file from which Send reads the logged-in member id.
     */
    private String PREFS_LOGGED_INURL = "linkedinPubUrlLogged";
    
	/**
	 * Returns a new instance; because the mode, selections and filters are static, the new
	 * fragment shares them with any existing one.
	 */
	public MemberSearchConnectListFragment create(){    
    	return new MemberSearchConnectListFragment();
    }
	
	/**
	 * Writes the static flag, so it changes the mode for every instance, and it must be called
	 * before onActivityCreated.
	 */
	public void setSearchMode(Boolean searchMode) {
		MemberSearchConnectListFragment.searchMode = searchMode;
	}
	
	/**
	 * Reuses the current dialog if there is one, otherwise creates one bound to the current
	 * activity.
	 */
	private void showProgressDialog() {
		if(progressDialog==null) { 
			progressDialog = new SpinnerLoader(getActivity());
		}
		progressDialog.show();
	}
	
	/**
	 * Drops the reference after dismissing, so the next showProgressDialog builds a dialog for
	 * whatever activity is current then. A dialog that is not showing is left untouched.
	 */
	private void hideProgressDialog() {
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Depends on onCreateView having found tvText1 and the other views. Resets the selections and
	 * filters, hides the list and notes until options arrive, and starts the load. On Honeycomb
	 * and later this uses loader id 0, and initLoader reuses a loader that already exists for that
	 * id instead of restarting it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = ((H2Application) getActivity().getApplication());
		context = app.getApplicationContext();
		if(searchMode) {
			getActivity().setTitle(getResources().getString(R.string.title_tabhost_fragment_activity_member_search));
			tvText1.setText(R.string.member_search_textview1);
		} else {
			getActivity().setTitle(getResources().getString(R.string.title_tabhost_fragment_activity_member_connect));
			tvText1.setText(R.string.member_connect_textview1);
		}
		
		// Set to null rather than emptied so that processTaskResults creates a fresh map on the
		// next result.
		chkBoxList = null;
		filters = "";
		
		showProgressDialog();
		
    	getListView().setVisibility(View.GONE);
    	tvRequestNotesTit.setVisibility(View.GONE);
    	etRequestNotes.setVisibility(View.GONE);
    	
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getLoaderManager().initLoader(0, null, loaderCallbak);
	    } else {
	    	new GetMemberSearch().execute();
	    }
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.list_fragment_member_search_connect, container, false);
		// Looked up under android.R.id.list, the id ListFragment uses for getListView(), so
		// getListView() and expListView refer to the same view.
		expListView = (ExpandableStaticListView)view.findViewById(android.R.id.list);	    
	    tvRequestNotesTit = (TextView)view.findViewById(R.id.tvRequestNotesTit);
	    etRequestNotes = (EditText)view.findViewById(R.id.etRequestNotes);
	    tvText1 = (TextView)view.findViewById(R.id.tvText1);
	    scrollView = (ScrollView)view.findViewById(R.id.scroll);
		
		return view;   
	}
	
	/**
	 * Runs again whenever supportInvalidateOptionsMenu is called, which is how processTaskResults
	 * reveals the button after loading.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
   		if(searchMode) {
			inflater.inflate(R.menu.search, menu);
			menu.findItem(R.id.menu_search_button).setVisible(showActionOnABar);
		} else {
			inflater.inflate(R.menu.send, menu);
			menu.findItem(R.id.menu_send_button).setVisible(showActionOnABar);
		}
	}
   
	/**
	 * Both buttons show the spinner first and hide it again on each validation failure. On success
	 * the spinner stays up until the task's onPostExecute hides it. The superclass result is
	 * always returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_search_button:
				showProgressDialog();
				// An empty selection is refused before any request is made, so createFilters is
				// never reached from here with an empty map.
				if(chkBoxList.size()==0) {
					hideProgressDialog();
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Please tag your request with at least one attribute.")
						       .setTitle("H2")
						       .setCancelable(false)
						       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.show();
						
						TextView messageText = (TextView)alert.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					//Fetch members matching the selected search criteria
					new Search().execute();
				}
				break;
			case R.id.menu_send_button:
				showProgressDialog();
				if(chkBoxList.size()==0) {
					hideProgressDialog();
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Please tag your request with at least one attribute.")
						       .setTitle("H2")
						       .setCancelable(false)
						       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(etRequestNotes.getText().toString().length()==0) {
					hideProgressDialog();
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Please include request notes to facilitate better matches.")
						       .setTitle("H2")
						       .setCancelable(false)
						       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					//Send request to matching members
					new Send().execute();
				}
				break;
			default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//Creates the filters list (format: 1,22,33) with all the selected attributes' ID
	private void createFilters() {
		for(int i=0; i<chkBoxList.size(); i++) {
			if(i==0 && chkBoxList.size()==1) {
				filters = String.valueOf(new ArrayList<Integer>(chkBoxList.values()).get(i));
			}
			if(i==0 && chkBoxList.size()>1) {
				filters = String.valueOf(new ArrayList<Integer>(chkBoxList.values()).get(i)) + ",";
			}
			if(chkBoxList.size()>1) {
				if(i>0 && i<chkBoxList.size()-1) {
					int element = new ArrayList<Integer>(chkBoxList.values()).get(i);
					filters = filters + String.valueOf(element) + ",";
				}
				if(i==chkBoxList.size()-1) {
					int element = new ArrayList<Integer>(chkBoxList.values()).get(i);
					filters = filters + String.valueOf(element);
				}
			}
		}
	}
	
	/**
	 * Shared by the AsyncTask and the loader. Any exception from the application is printed and
	 * turned into null, which processTaskResults treats as a failed load.
	 */
	private static List<UserOptions> getMS() {
		try {
			return app.getUserOptions(context);
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
    /**
     * Load path for devices before Honeycomb. It runs getMS off the main thread and hands the list
     * to processTaskResults on the main thread.
     */
    private class GetMemberSearch extends AsyncTask <Void, Void, List<UserOptions>> {
		
    	@Override
		protected void onPreExecute() {}
    	
    	@Override
		protected List<UserOptions> doInBackground(Void... params) {
			return getMS();
		}
    	
		@Override
		protected void onPostExecute(List<UserOptions> result) {
			processTaskResults(result);
		}
    }
    
    /**
     * On null it only hides the spinner and reveals the list (plus the notes in connect mode),
     * without setting an adapter. Otherwise it splits options by lowercased category name:
     * "sector", "competencies_ps", "competencies_bs" and "countries" go to the Sectors, Product,
     * Business and Countries groups, and any other category is dropped. The static category lists
     * are replaced on every call.
     */
    private void processTaskResults(List<UserOptions> result) {
		if(result == null) {
			hideProgressDialog();
			getListView().setVisibility(View.VISIBLE);
			if(!searchMode) {
				tvRequestNotesTit.setVisibility(View.VISIBLE);
				etRequestNotes.setVisibility(View.VISIBLE);
			}
		} else {
			// An existing map is kept, so selections made before a reload survive;
			// onActivityCreated nulls it to start fresh.
			if(chkBoxList==null) {
				// initialize the list of checked checkboxes
		    	 chkBoxList = new LinkedHashMap<String, Integer>();
			 }
			
		    // preparing list data
		    listDataHeader = new ArrayList<String>();
	        listDataChild = new HashMap<String, List<UserOptions>>();
	        
	        // Adding header data
	        listDataHeader.add("Sectors");
	        listDataHeader.add("Product");
	        listDataHeader.add("Business");
	        listDataHeader.add("Countries");
	         
	        sectors = new ArrayList<UserOptions>();
	        productSide = new ArrayList<UserOptions>();
	        businessSide = new ArrayList<UserOptions>();
	        countries = new ArrayList<UserOptions>();
	        
	        for(int i=0; i<result.size(); i++) {
	        	if(result.get(i).getCategoryName().toLowerCase().equals("sector")) {
	        		sectors.add(result.get(i));
	        	} else if(result.get(i).getCategoryName().toLowerCase().equals("competencies_ps")) {
	        		productSide.add(result.get(i));
	        	} else if(result.get(i).getCategoryName().toLowerCase().equals("competencies_bs")) {
	        		businessSide.add(result.get(i));
	        	} else if(result.get(i).getCategoryName().toLowerCase().equals("countries")) {
	        		countries.add(result.get(i));
	        	}
	        }
	        
	        listDataChild.put(listDataHeader.get(0), sectors); // Sectors
	        listDataChild.put(listDataHeader.get(1), productSide); // Product
	        listDataChild.put(listDataHeader.get(2), businessSide); // Business
	        listDataChild.put(listDataHeader.get(3), countries); // Countries
	        
	        // The list height is set by hand rather than by its content, so each group click
	        // recomputes it.
	        OnGroupResizeClickListener onGroupResizeClickListener = new OnGroupResizeClickListener();
	        expListView.setOnGroupClickListener(onGroupResizeClickListener);
	       
	        // need to override the ListAdapter and BaseAdapter to populate the ExpandableListView
	        MemberSearchConnectAdapter adapter = new MemberSearchConnectAdapter(getActivity(), listDataHeader, listDataChild);
	        expListView.setAdapter(adapter);
	        // The height is in pixels and holds until the first group click makes
	        // setListViewHeight recompute it.
	        ViewGroup.LayoutParams params = expListView.getLayoutParams();
            // fixed initial height of the list
            params.height = 456;
	        expListView.setLayoutParams(params);
	        adapter.notifyDataSetChanged();
	       
			hideProgressDialog();
			getListView().setVisibility(View.VISIBLE);
			if(!searchMode) {
				tvRequestNotesTit.setVisibility(View.VISIBLE);
				etRequestNotes.setVisibility(View.VISIBLE);
			}
			
			//once there is a list, show action icons on the action bar
	        if(result.size()>0) {
	        	showActionOnABar = true;     
	        	getActivity().supportInvalidateOptionsMenu();
	        }
		}
    }
    
    /**
     * Static, so it reaches the selection map only through the static chkBoxList field. Groups are
     * the header titles in list order, and children are looked up by title in the map.
     */
    private static class MemberSearchConnectAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = null;
		private List<String> listDataHeader; // header titles
		// child data in format of header title, child title
		private HashMap<String, List<UserOptions>> listDataChild;
 		
		public MemberSearchConnectAdapter(Context context, List<String> listDataHeader, HashMap<String, List<UserOptions>> listChildData) {
     		this.listDataHeader = listDataHeader;
     		this.listDataChild = listChildData;
     		inflater = LayoutInflater.from(context);
 		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
		}
 		 
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}
 		
		//change the data to show
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Row views are recycled, so the checked state is reset from chkBoxList on every bind
			// and the click listener is replaced each time to capture the current option. Without
			// this, a reused row would show and toggle the previous option's state. setChecked
			// does not fire the click listener, so restoring the state does not touch the map.
			final UserOptions childText = (UserOptions) getChild(groupPosition, childPosition);
			ViewHolder holder;
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.row_member_search, null);
				holder=new ViewHolder();
				holder.txtListChild = (TextView)convertView.findViewById(R.id.ms_category);
				holder.chkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			
			// A row counts as checked when its option's text is a key in the map. Clicking a box
			// on adds the text mapped to the option's value, and clicking it off removes the text.
			if(chkBoxList.get(childText.getText())==null) {
				holder.chkBox.setChecked(false);
			} else {
				holder.chkBox.setChecked(true);
			}
			
			holder.chkBox.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        CheckBox cb = (CheckBox) v;
			        if (cb.isChecked()) {
			           chkBoxList.put(childText.getText(), childText.getValue());
			        } else {
			           chkBoxList.remove(childText.getText());
			        }
			    }
			});
			
			holder.txtListChild.setText(childText.getText());
			
			return convertView;
		}
 
		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes every header has an entry in listDataChild, which processTaskResults
			// provides for all four groups.
			return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
		}
 		
		@Override
		public Object getGroup(int groupPosition) {
			return this.listDataHeader.get(groupPosition);
		}
 		
		@Override
		public int getGroupCount() {
			return this.listDataHeader.size();
		}
 		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
 		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String headerTitle = (String) getGroup(groupPosition);
			// Header rows are recycled as well; only the title text changes per bind.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.listgroup, null);
			}
 
     		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
     		lblListHeader.setText(headerTitle);
     		
     		return convertView;
     	}
 		
		@Override
		public boolean hasStableIds() {
			return false;
		}
 
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class ViewHolder {
			TextView txtListChild;
			CheckBox chkBox;
		}
	}
    
    /**
     * Returns false so the ExpandableListView still expands or collapses the group itself, which
     * means the resize is computed against the state before that toggle. Resizing only happens
     * when the flat adapter has at least one row.
     */
    private class OnGroupResizeClickListener implements android.widget.ExpandableListView.OnGroupClickListener  {
    	@Override
    	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    		ListAdapter listAdapter = parent.getAdapter();
    		if(listAdapter.getCount() > 0) {
    			setListViewHeight(parent, groupPosition, true);
    		}
    		return false;
    	}
	}
    
	// Resizes the list to fit its groups and the children of the groups that will be expanded
	private void setListViewHeight(ExpandableListView listView, int group, boolean open) {	
		// Measures every group header plus the children of each group that will be open after the
		// click toggles it. Those are the groups open now other than the clicked one, and the
		// clicked one only if it is closed now. Dividers are added once per measured row. With
		// four 40-pixel headers, a closed clicked group of three 30-pixel children and a 1-pixel
		// divider, the height is 160 + 90 + 7 = 257.
		ExpandableListAdapter optionsAdapter = listView.getExpandableListAdapter();	      
        int totalHeight = 0;	    
        int shownChildCount = 0;
        // Width is capped at the list's current width so wrapped text measures at its on-screen
        // height; height is left unspecified to get each row's natural height.
        int defaultWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST); 
        
        for (int i = 0; i < optionsAdapter.getGroupCount(); i++) {
		    // Passing null as convertView makes the adapter inflate a fresh view, so measuring
		    // does not touch the rows on screen.
		    View groupItem = optionsAdapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
		    groupItem.measure(defaultWidth, View.MeasureSpec.UNSPECIFIED);	        
		    totalHeight += groupItem.getMeasuredHeight();	        
		        
		    if (((listView.isGroupExpanded(i)) && (i != group)) || ((!listView.isGroupExpanded(i)) && (i == group))) {
		    	for (int j = 0; j < optionsAdapter.getChildrenCount(i); j++) {
		    		View listItem = optionsAdapter.getChildView(i, j, false, null, listView);
		    		listItem.measure(defaultWidth, View.MeasureSpec.UNSPECIFIED);	                
		    		totalHeight += listItem.getMeasuredHeight();	                
		    		shownChildCount++;
		    	}
		    }
        }
		   
    	ViewGroup.LayoutParams params = listView.getLayoutParams();	   
    	int height = totalHeight + (listView.getDividerHeight() * (optionsAdapter.getGroupCount() + shownChildCount));	    
	    // A total under 10 pixels falls back to a fixed 200 pixels.
	    if (height < 10) {
	    	height = 200;	    
	    }	    	       		
		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
	
	/**
	 * Runs the member search. It builds filters on the worker thread and sends them bracketed, for
	 * example "[4,17,30]". Back on the main thread it either opens the results screen or shows a
	 * no-results dialog.
	 */
	private class Search extends AsyncTask <Void, Void, ArrayList<Member>> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<Member> doInBackground(Void... params) {
			createFilters();
			Log.e("FilterList", "[" + filters + "]"); 
			try {
				// Any exception makes the task return null, which onPostExecute reports the same
				// way as an empty result.
				return app.getMembersResult(context, "[" + filters + "]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Member> result) {
			// Once this fragment has left its activity, there is nothing to show the result in.
			if (getActivity() == null) return;
			hideProgressDialog();
			// A null result, which doInBackground returns when the request throws, shows the same
			// no-results dialog as an empty list.
			if(result != null) {
				if(!result.isEmpty()) {
					//showing search results
					Intent intent = new Intent(context, MembersActivityFragment.class);
					final Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("members_list", result);
					intent.putExtras(bundle);
					intent.putExtra("from_search", true);
					startActivity(intent);
					
					//clear list of checked checkboxes after doing a search
					chkBoxList = new LinkedHashMap<String, Integer>();
					MemberSearchConnectAdapter adapter = new MemberSearchConnectAdapter(getActivity(), listDataHeader, listDataChild);
			        expListView.setAdapter(adapter);
				} else {
					//Show message no search results
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Sorry, no members matching the selected search criteria were found.")
						       .setTitle("H2")
						       .setCancelable(false)
						       .setPositiveButton("SEARCH AGAIN", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.cancel();
						                //UncheckAllCheckBoxes
						                chkBoxList = new LinkedHashMap<String, Integer>();
						                //Reset list    
						                MemberSearchConnectAdapter adapter = new MemberSearchConnectAdapter(getActivity(), listDataHeader, listDataChild);
								        expListView.setAdapter(adapter);
								        //Scroll to top	
						                scrollView.fullScroll(ScrollView.FOCUS_UP);
						                
						           }
						       });
						
						AlertDialog alert = builder.create();
						alert.show();
						// The button is fetched after show(), once the dialog has built its views.
						Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
						nbutton.setTextColor(getResources().getColor(R.color.deep_blue));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				//Show message no search results
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Sorry, no members matching the selected search criteria were found.")
					       .setTitle("H2")
					       .setCancelable(false)
					       .setPositiveButton("SEARCH AGAIN", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					                //UncheckAllCheckBoxes
					                chkBoxList = new LinkedHashMap<String, Integer>();
					                //Reset list    
					                MemberSearchConnectAdapter adapter = new MemberSearchConnectAdapter(getActivity(), listDataHeader, listDataChild);
							        expListView.setAdapter(adapter);
							        //Scroll to top	
					                scrollView.fullScroll(ScrollView.FOCUS_UP);
					           }
					       });
					
					AlertDialog alert = builder.create();
					alert.show();
					Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					nbutton.setTextColor(getResources().getColor(R.color.deep_blue));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Sends a connect request with the logged-in member id, the unbracketed filters and the notes
	 * text. Success is reported only when the response status is "1" and its message is "success".
	 * Anything else shows the error dialog, including a null result from an exception.
	 */
	private class Send extends AsyncTask <Void, Void, Response> {

		@Override
		protected void onPreExecute() {}

		@Override
		protected Response doInBackground(Void... params) {
			createFilters();
			settings = context.getSharedPreferences(PREFS_LOGGED_INURL, Context.MODE_PRIVATE);
	        // A missing id is sent as an empty string.
	        String userLogged = settings.getString("h2_IDMemberLogged", "");
			try {
				return app.connectMember(context, userLogged, filters, etRequestNotes.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Response result) {
			// Once this fragment has left its activity, there is nothing to show the result in.
			if (getActivity() == null) return;
			hideProgressDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if(result != null && result.getStatus().equals("1") && result.getMessage().equals("success")) {			
				builder.setMessage("Your Member Connect request was successfully sent.")
			       .setTitle("H2")
			       .setCancelable(false)
			       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				builder.setMessage("Error sending Member Connect request.")
			    .setTitle("H2")
			    .setCancelable(false)
			    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			        }
			    });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////Loaders
	private LoaderManager.LoaderCallbacks<List<UserOptions>> loaderCallbak = new LoaderManager.LoaderCallbacks<List<UserOptions>>() {

		// Creates the loader for id 0 and routes its result into processTaskResults, the same path
		// the AsyncTask uses.
		@Override
		public Loader<List<UserOptions>> onCreateLoader(int id, Bundle args) {
			return new MemberSearchPageLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<UserOptions>> loader, List<UserOptions> result) {
			processTaskResults(result);
		}

		@Override
		public void onLoaderReset(Loader<List<UserOptions>> loader) {
		}
	};

	/**
	 * Static, so it holds no reference to the fragment; it reaches the data through the static
	 * getMS.
	 */
	public static class MemberSearchPageLoader extends AsyncTaskLoader<List<UserOptions>> {

		public MemberSearchPageLoader(Context context) {
			super(context);
		}

		@Override
		public List<UserOptions> loadInBackground() {
			return getMS();
		}
		
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			forceLoad();
		}
	}
	
}
