/*
 * Shows a contact list of classmates or teachers for the term course, class and course passed in
 * the launching intent. It has a tappable letter index down the right side and a name search. The
 * first load and each tab switch post queryContact one second later, while a keyboard search calls
 * it directly. Each run rebuilds the list, the letter-to-position map selector and the index
 * letters, and initRightIndex then draws the index column. In choose mode, row taps toggle entries
 * in the static user_ids string, and leaving the screen hands that string to a JavaScript callback
 * in the shared web view. Otherwise, leaving or tapping a person calls other page functions there.
 */
package com.zentarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.download.utils.AppContentUtil;
import com.tools.EmptyUtils;
import com.dortefen.pcourse.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 我的同学/老师功能描述：
 * 本类用于：联系人
 * 内容
 * 1、我的同学/老师
 * 2、筛选
 */
public class ContactActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener{

	private ListView listView;
	private ImageView imageViewLoading;//加载状态
	
	private Button btn_my_clsmt;//同学
	private Button btn_my_tchr;//老师
	
	private Button but_search;//搜索查找
	private EditText edit_search;//搜索
	
	/**
	 * Static, so these values stay readable after this activity finishes; init overwrites them
	 * from each launching intent.
	 */
	public static String termcourse_id;//当前课程ID
	public static String class_id;//当前班级ID
	public static String course_id;//当前课程ID
	public static String view_type;//当前操作
	/**
	 * Selected people as tags, each followed by a comma, for example "1=A,2=B,"; the toggle
	 * methods below keep this trailing-comma form.
	 */
	public static String user_ids;//选择结果
	/**
	 * Index letters shown on the right, in selector's sorted key order with "#" always last.
	 */
	private Vector indexStr = new Vector();
	private TextView tv_show;
	private ListViewAdapter adapter;
	private LinearLayout layoutIndex;
	private List<PersonBean> newPersons=new ArrayList<PersonBean>();
	/**
	 * Pixel height of one index entry: the index column's measured height divided by the number of
	 * entries.
	 */
	private int height;
	/**
	 * Which list is shown: "STUD" for classmates or "TCHR" for teachers; passed straight to the
	 * contact query.
	 */
	private String nowQueryType ="STUD";
	/**
	 * True only until the first queryContact, which also fetches the teacher count for the tab
	 * label.
	 */
	private boolean firstQuery  =true;
	private List<PersonBean> 	userList;//查询出来的列表展示数据
	private List<PersonBean> 	temptchrList;//查询出来的老师列表展示数据
	/**
	 * Maps each index key to the position of its first person in the list, used to jump the
	 * ListView when the index is touched.
	 */
	private TreeMap<String, Integer> selector;
	private LinearLayout linearLayout_nodata=null;//无数据布局
	private LinearLayout linearLayout_loading = null;
	private Button btn_top_left_back_ct;
	private Button but_back;
	private Button btn_top_comp;
	public static TreeMap<String,String> userChooseMap=new TreeMap<String,String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.contact);
		AppContentUtil.initAppCount(this);
		
		layoutIndex=(LinearLayout) this.findViewById(R.id.layout_index);
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		listView = (ListView) this.findViewById(R.id.listview_ct);//同学会内容
		listView.setOnItemClickListener(this);
		
		tv_show = (TextView)findViewById(R.id.tv);
		tv_show.setVisibility(View.GONE);
		
		btn_my_clsmt = (Button)this.findViewById(R.id.btn_my_clsmt);
		btn_my_tchr = (Button)this.findViewById(R.id.btn_my_tchr);
		btn_my_clsmt.setOnClickListener(this);
		btn_my_tchr.setOnClickListener(this);
		
		but_search =(Button)findViewById(R.id.but_search);
		but_search.setOnClickListener(this);
		edit_search =(EditText)findViewById(R.id.edit_search);
		edit_search.setOnEditorActionListener(this);
		
		
		
		btn_top_left_back_ct = (Button)findViewById(R.id.btn_top_left_back_ct);
		btn_top_left_back_ct.setOnClickListener(this);
		but_back=(Button)this.findViewById(R.id.but_back);
		but_back.setOnClickListener(this);
		btn_top_comp =(Button)this.findViewById(R.id.btn_top_comp);
		btn_top_comp.setOnClickListener(this);
		
	
		
		init();
		
	}
	
	

	private void init() {
		selector = new TreeMap<String, Integer>();
		Intent intent = getIntent();
		// The intent must carry extras, or getExtras() returns null and these calls throw.
		termcourse_id= intent.getExtras().getString("TERMCOURSE_ID");
		class_id= intent.getExtras().getString("CLASS_ID");
		course_id= intent.getExtras().getString("COURSE_ID");
		view_type = intent.getExtras().getString("VIEW_TYPE");
		user_ids = intent.getExtras().getString("user_ids");
		// Only choose mode shows the container holding the confirm button.
		if (EmptyUtils.isNotEmpty(view_type)&& "choose".equals(view_type)) {
			LinearLayout ll = (LinearLayout)btn_top_comp.getParent();
			ll.setVisibility(View.VISIBLE);
		}
		
		imageViewLoading = (ImageView)this.findViewById(R.id.imageView_loading);
		linearLayout_nodata = (LinearLayout)this.findViewById(R.id.linearLayout_nodata);
		linearLayout_loading = (LinearLayout)this.findViewById(R.id.linearLayout_loading);
		
		// Loads classmates first, since nowQueryType starts as "STUD".
		delayQuery("");
		
	

	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The index column only has a measured height once the window is laid out, so the index is
		// redrawn whenever the window gains focus.
		if(hasFocus)
			initRightIndex();
	}
	
	
	/**
	 * 渲染右边的字母列表
	 */
	private void initRightIndex(){
		if(EmptyUtils.isNotEmpty(indexStr)){
			// Example: a 520-pixel column with 26 entries gives each entry 20 pixels.
			height=layoutIndex.getMeasuredHeight()/indexStr.size();
			getIndexView();
		}
	}
	
	/**
	 * 右侧控件
	 */
	public void getIndexView() {
		layoutIndex.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexStr.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexStr.get(i).toString());
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// The listener sits on the whole column, so a touch anywhere in it maps to an entry by
			// its y position.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// Example: with height 20, a touch at y=45 gives index 2, the third entry;
					// touches above or below the column fail the range check.
					int index = (int) (y / height);
					if(index>-1&&index<indexStr.size()){//防止越界  
						String key=indexStr.get(index).toString();
					    if(selector.containsKey(key)){  
					        int pos = selector.get(key);  
					        // Header rows push the data rows down, so their count is added to the
					        // stored position.
					        if(listView.getHeaderViewsCount()>0){//防止ListView有标题栏  
					            listView.setSelectionFromTop(pos+listView.getHeaderViewsCount(),0);
					        }else{  
					            listView.setSelectionFromTop(pos,0);
					        }
					        tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexStr.get(index).toString());
					    } 
					}        
					switch (event.getAction()) {
					// The large letter overlay stays visible while the finger moves and hides on
					// release.
					case MotionEvent.ACTION_UP:
						
						tv_show.setVisibility(View.GONE);
						
						break;
					}
					// Returning true keeps the rest of the gesture's move and up events coming to
					// this listener.
					return true;
				}
			});
		}
	}
	
	
	/**
	 * 开启延迟查询
	 * @param key
	 */
	private void delayQuery(final String key){
		// The Handler is created on the calling thread, here the main thread, so the query and the
		// index drawing run there one second later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryContact(key);
				initRightIndex();
			}
		}, 1000);
		
	}
	

	/**
	 * 查询联系人
	 * @param userName
	 */
	private void queryContact(String userName){//姓名
		// Resets the list, selector and index before the new query so no entries from the previous
		// tab or search remain.
		this.newPersons.clear();
		selector.clear();
		layoutIndex.removeAllViews();
		this.indexStr.clear();
		
		// An empty adapter is set first so the old rows disappear before the database query runs.
		adapter = new ListViewAdapter(this, newPersons);//ListViewAdapter
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		linearLayout_nodata = (LinearLayout)this.findViewById(R.id.linearLayout_nodata);
		linearLayout_loading = (LinearLayout)this.findViewById(R.id.linearLayout_loading);
		
		linearLayout_nodata.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		userList = new ArrayList<PersonBean>();
		temptchrList= new ArrayList<PersonBean>(); 
		userList.clear();
		temptchrList.clear();
		
		//首次查询 是同学，需要查老师的数量
		if(firstQuery){
			// The first query fills both tab labels: the current type gives the list, and teachers
			// are fetched only for their count; with no teachers, the teacher tab is hidden.
			firstQuery = false;
			userList = AppContentUtil.dao.queryContactsListDao(userName, nowQueryType, termcourse_id, class_id, course_id);
			temptchrList = AppContentUtil.dao.queryContactsListDao(userName, "TCHR", termcourse_id, class_id, course_id);
			
			if(EmptyUtils.isNotEmpty(userList)){
				btn_my_clsmt.setText("我的同学（"+userList.size()+"）");
			}
			if(EmptyUtils.isNotEmpty(temptchrList)){
				btn_my_tchr.setText("我的老师（"+temptchrList.size()+"）");
			}
			else{
				btn_my_tchr.setVisibility(View.GONE);
			}
		}
		else{
			// Later queries, including searches, fetch only the current type and update just that
			// tab's count, so a search narrows the number shown.
			userList = AppContentUtil.dao.queryContactsListDao(userName, nowQueryType, termcourse_id, class_id, course_id);
			if("STUD".equals(nowQueryType)){
				btn_my_clsmt.setText("我的同学（"+userList.size()+"）");
			}
			else if("TCHR".equals(nowQueryType)){
				if(userList.size()>0)
					btn_my_tchr.setText("我的老师（"+userList.size()+"）");
				else{
					// 搜索无结果时保留老师页签
					btn_my_tchr.setText("我的老师（0）");
				}
			}
			
			
		}
		if(EmptyUtils.isNotEmpty(userList)){
			for (int j = 0; j < userList.size(); j++) {
				PersonBean person = userList.get(j);
				String mychar = person.getPinyin();
				// Any pinyin that does not start with a letter is grouped under "#".
				if(EmptyUtils.isNotEmpty(mychar)&&isNotZimu(mychar))
					mychar = "#";
				// Keeps the smallest position for each key; since j only grows, the first person
				// with that key is the one stored.
				if (EmptyUtils.isNotEmpty(selector)
						&& EmptyUtils.isNotEmpty(selector.get(mychar))) {
					Integer oldPosit = selector.get(mychar);
					if (oldPosit > j)
						selector.put(mychar, j);
				} 
				else {
					selector.put(mychar, j);
				}
				this.newPersons.add(person);
			}
		}
		if(EmptyUtils.isNotEmpty(selector)){
			for (Map.Entry<String, Integer> entry : selector.entrySet()) {
				// "#" is skipped here and appended once at the end, so it sits after the letters
				// that the TreeMap has already sorted.
				if(!"#".equals(entry.getKey()))
					indexStr.add(entry.getKey());
			}
			indexStr.add("#");
		}
		// An empty result shows the no-data layout instead of the list.
		if (EmptyUtils.isNotEmpty(newPersons)) {
			adapter = new ListViewAdapter(this, newPersons);//ListViewAdapter
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			linearLayout_loading.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			
		}else{
			linearLayout_nodata.setVisibility(View.VISIBLE);
			linearLayout_loading.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 判断首字符是否不是字母
	 * @param mychar
	 */
	public boolean isNotZimu(String mychar){
		// The only caller checks for a non-empty string first, since charAt(0) throws on an empty
		// one. Example: 'b' and 'B' count as letters, while '3' and '_' (which lies between 'Z'
		// and 'a') do not.
		int firstChar = mychar.charAt(0);
		if(firstChar<'A'||firstChar>'Z'&&firstChar<'a'||firstChar>'z')
			return true;
		else
			return false;
	}
	
	
	/**
	 * 处理键盘搜索键事件监听
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String searchString = v.getText().toString();
		switch (actionId) {
		// Only the keyboard's search action triggers a query, and it runs at once rather than
		// through delayQuery.
		case EditorInfo.IME_ACTION_SEARCH:
			indexStr.clear();
			queryContact(searchString);
			this.collapseSoftInputMethod();
			// Moving focus to the search button takes it away from the text field after the
			// keyboard closes.
			but_search.setFocusable(true);
			but_search.setFocusableInTouchMode(true);
			but_search.requestFocus();
			but_search.requestFocusFromTouch();
			break;
		}
		
		// Returning false leaves the action to the system's default handling as well.
		return false;
	}
	
	
	
	/**
	 * 收起键盘布局
	 */
	public void collapseSoftInputMethod(){
		InputMethodManager imm = ( InputMethodManager ) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(edit_search.getWindowToken() ,0);
	}


	/**
	 * 整个布局点击选事件
	 * @param v
	 */
	public void LinercheckUser(View v){
		if (EmptyUtils.isNotEmpty(view_type)
				&& "choose".equals(view_type)) {
			// The tapped view's parent is the row that also holds its checkbox.
			RelativeLayout row = (RelativeLayout)v.getParent();
			String unStr = v.getTag().toString();
			String tempTag = "";
			if(EmptyUtils.isNotEmpty(unStr)){
				// The tag must hold at least two comma-separated parts; the first two, joined by
				// '=', form both the checkbox tag and the selection entry.
				String[] unArray = unStr.split(",");
				tempTag = unArray[0]+"="+unArray[1];
			}
			CheckBox checkBox = (CheckBox)row.findViewWithTag(tempTag);
			// Here the tap lands on the row, so the checkbox is toggled by hand and the row
			// background follows it.
			if(checkBox.isChecked()){
				checkBox.setChecked(false);
				row.setBackgroundResource(0);
			}
			else{
				checkBox.setChecked(true);
				row.setBackgroundResource(R.drawable.selected);
			}
			
			if (EmptyUtils.isNotEmpty(user_ids)&& EmptyUtils.isNotEmpty(v.getTag())
					&& (","+user_ids).indexOf(","+tempTag+",") > -1) {
				user_ids = (","+user_ids).replace(","+tempTag+",", ",").substring(1);
			} 
			else {
				if(EmptyUtils.isNotEmpty(user_ids))
					user_ids = user_ids+tempTag+",";
				else
					user_ids = tempTag + ",";
			}
			
		}
		
	}
	
	/**
	 * 选择人员
	 * @param v
	 */
	public void checkUser(View v){
		// The row is three levels above the tapped view; the checked state read from the checkbox
		// with the same tag decides the row background.
		RelativeLayout row = (RelativeLayout)v.getParent().getParent().getParent();
		CheckBox checkBox = (CheckBox)row.findViewWithTag(v.getTag());
		if(checkBox.isChecked()){
			row.setBackgroundResource(R.drawable.selected);
		}
		else{
			row.setBackgroundResource(0);
		}
		// Toggles the tag in user_ids with the same leading-comma rule as LinercheckUser.
		String tempUser = v.getTag().toString();
		if (EmptyUtils.isNotEmpty(user_ids)
				&& EmptyUtils.isNotEmpty(v.getTag())
				&& (","+user_ids).indexOf(","+tempUser+",") > -1) {
			user_ids = (","+user_ids).replace(","+tempUser+",", ",").substring(1);
		} else {
			if(EmptyUtils.isNotEmpty(user_ids))
				user_ids = user_ids+tempUser+",";
			else
				user_ids = tempUser + ",";
		}
		
	}
	
	private void startLoading(){
		
	}

	/**
	 * 转义为JS单引号字符串内容
	 */
	private static String jsString(String value) {
		// String.valueOf turns a null into the text "null".
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	
	/**
	 * 重写手机按键事件拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (EmptyUtils.isNotEmpty(view_type)
					&& "choose".equals(view_type)) {
				// In choose mode the back key returns the current selection to the web page;
				// otherwise the page is told the back key was pressed.
				AppContentUtil.appwView.loadUrl("javascript:window.callBackChooseUser('"+jsString(user_ids)+"');");
			} 
			else {
				AppContentUtil.appwView.loadUrl("javascript:window.changeBackKey();");
			}
			finish();
			break;
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		
		// All three buttons leave the screen the same way as the back key.
		if(v.equals(but_back)||v.equals(btn_top_left_back_ct)||v.equals(btn_top_comp))//返回上页
		{
			if (EmptyUtils.isNotEmpty(view_type)
					&& "choose".equals(view_type)) {
				AppContentUtil.appwView.loadUrl("javascript:window.callBackChooseUser('"+jsString(user_ids)+"');");
			} 
			else {
				AppContentUtil.appwView.loadUrl("javascript:window.changeBackKey();");
			}
			
			finish();
		}
		else if(v.equals(btn_my_clsmt))//同学
		{
			// Switching tabs restyles both tabs, shows the loading layout and reloads with an
			// empty search term, so any typed search text is not applied.
			nowQueryType = "STUD";
			collapseSoftInputMethod();
			//同步界面
			btn_my_clsmt.setBackgroundResource(R.drawable.download_tab_press_down) ;
			btn_my_tchr.setBackgroundResource(R.drawable.download_tab_press_up);
			Resources resource=getBaseContext().getResources();
            ColorStateList blue =resource.getColorStateList(R.color.blue2);
            ColorStateList gray =resource.getColorStateList(R.color.gray04);
            btn_my_clsmt.setTextColor(blue);
            btn_my_tchr.setTextColor(gray);
            listView.setVisibility(View.GONE);
            linearLayout_loading.setVisibility(View.VISIBLE);
            linearLayout_nodata.setVisibility(View.GONE);
			delayQuery("");
		}
		else if(v.equals(btn_my_tchr))//老师
		{
			// Same steps as the classmate tab, with the two tabs' styles swapped.
			nowQueryType = "TCHR";
			collapseSoftInputMethod();
			btn_my_tchr.setBackgroundResource(R.drawable.download_tab_press_down) ;
			btn_my_clsmt.setBackgroundResource(R.drawable.download_tab_press_up);
			Resources resource=getBaseContext().getResources();
            ColorStateList blue =resource.getColorStateList(R.color.blue2);
            ColorStateList gray =resource.getColorStateList(R.color.gray04);
            btn_my_clsmt.setTextColor(gray);
            btn_my_tchr.setTextColor(blue);
            listView.setVisibility(View.GONE);
            linearLayout_loading.setVisibility(View.VISIBLE);
            linearLayout_nodata.setVisibility(View.GONE);
			delayQuery("");
		}
	}
	

	
	/**
	 * ListView点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes userList directly, which matches the rows because newPersons is filled
		// from userList in the same order.
		if(EmptyUtils.isNotEmpty(userList)&&EmptyUtils.isNotEmpty(userList.get(position))){
			PersonBean personBean = userList.get(position);
			
			String userid = personBean.getUser_id();
			if(EmptyUtils.isNotEmpty(view_type) && "choose".equals(view_type)){//选人模式下不跳转
			}
			else{//查看个人信息
				// Outside choose mode, the tapped person's page opens in the web view according to
				// the current tab, and this screen closes.
				if("STUD".equals(nowQueryType))
					AppContentUtil.appwView.loadUrl("javascript:window.showStuInfo('"+jsString(userid)+"');");
				else
					AppContentUtil.appwView.loadUrl("javascript:window.showTchInfo('"+jsString(userid)+"');");
				finish();
				
			}
		}
		else{
			Toast.makeText(this, "学员没有个人中心", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	
}
