/*
 * Shows a course outline, received as JSON in the launching intent's "data" extra, as a
 * collapsible list. initData turns each top-level JSON entry into a root row, and converJsonTree
 * recursively links the nested Items to their parents. The adapter draws visibleNodes directly, so
 * onItemClick changes that shared list in place by inserting or removing rows, then notifies the
 * adapter. A row with no children and a non-empty path opens a video player. Back, by the button
 * or the back key, returns to NetStudyActivity.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dg.jspxcx.adapter.TreeViewAdapter;
import com.dg.jspxcx.bean.TreenBean;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen that shows a course outline as an expandable tree; visibleNodes holds only the rows
 * currently visible, in display order.
 */
public class KaoshiSceen extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button btn_back;
    private ListView treeList;
    private TextView tx_title;

    private ArrayList<TreenBean> visibleNodes = new ArrayList<TreenBean>();
    /**
     * Built over the same visibleNodes list object, so in-place changes to the list appear once
     * notifyDataSetChanged is called.
     */
    private TreeViewAdapter treeViewAdapter = null;

    private String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treelist);
        SysApplication.getInstance().addActivity(this);
        init();
        Intent intent = getIntent();
        if (intent != null) {
            jsonString = intent.getStringExtra("data");
            paseState(jsonString);

            initData(jsonString);
            treeViewAdapter = new TreeViewAdapter(this, R.layout.outline, visibleNodes);
            treeList.setAdapter(treeViewAdapter);
            treeList.setOnItemClickListener(this);
        }
    }

    /**
     * Expects an object whose Value is "1" on success and whose Data array lists the root nodes;
     * any other Value is handed to Tools.requestError. A parse error is only logged, and any roots
     * already added stay in the list.
     */
    private void initData(String returnResult) {
        JSONTokener jsonParser = new JSONTokener(returnResult);
        try {
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            String returnCode = jsonObj.getString("Value");
            if (returnCode.equals("1")) {
                JSONArray array = jsonObj.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    // Each root gets a fresh map, so parent lookups only see nodes from the same
                    // root's subtree.
                    converJsonTree(obj, new HashMap<String, TreenBean>(), true);
                }
            } else {
                Tools.getInstance().requestError(KaoshiSceen.this, returnCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one node, then recurses into its Items, and returns the map from keys to the nodes
     * built so far. isRoot is true only for top-level entries, and only those go into
     * visibleNodes.
     */
    private Map<String, TreenBean> converJsonTree(JSONObject jsonObj, Map<String, TreenBean> map, Boolean isRoot) {
        try {
            String id = jsonObj.getString("Id").trim();
            String name = jsonObj.getString("Name").trim();
            String pid = jsonObj.getString("PId").trim();
            String Path = jsonObj.getString("Path").trim();
            int VideoLength = StringUtils.toInt(jsonObj.getString("VideoLength").trim());
            String IsLook = jsonObj.getString("IsLook").trim().toLowerCase();
            String sort = jsonObj.getString("Sort").trim();
            int nSort = StringUtils.toInt(sort, 0);

            // Parents are looked up under "c" plus PId, so only chapter-keyed nodes can receive
            // children.
            final String pkey = "c" + pid;
            String key;
            // A null Path read through getString comes back as the text "null"; such nodes are
            // chapters keyed "c"+Id, and all others are videos keyed "v"+Id. Example: Id 5, PId 2
            // and Path "a.flv" give key "v5" and parent key "c2".
            if (Path.equals("null")) {
                key = "c" + id;
            } else {
                key = "v" + id;
            }
            TreenBean treen = new TreenBean(key, name, pkey, Path, "true", VideoLength, nSort, 0);
            if (isRoot) {
                visibleNodes.add(treen);
            }
            if (map.containsKey(pkey)) {
                map.get(pkey).addChild(treen);
            }

            // Registered before its Items are walked, so each child finds this node when it looks
            // up its parent key.
            map.put(key, treen);
            JSONArray items = (JSONArray) jsonObj.get("Items");
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    // A null entry stops the walk over the remaining siblings and returns the map
                    // as built so far.
                    if (items.isNull(i)) {
                        return map;
                    }
                    map = converJsonTree((JSONObject) items.get(i), map, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    private void init() {
        tx_title = (TextView) findViewById(R.id.title_treelist);
        tx_title.setText(R.string.tx_sceen_title);
        btn_back = (Button) findViewById(R.id.btn_tree_back);
        treeList = (ListView) findViewById(R.id.treelist);

        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_tree_back) {
            Intent intent = new Intent(KaoshiSceen.this, NetStudyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        if (visibleNodes.get(position).isMhasChild()) {
            //如果列表处于展开状态
            if (visibleNodes.get(position).isExpanded()) {
                visibleNodes.get(position).setExpanded(false);
                TreenBean treeT = visibleNodes.get(position);
                ArrayList<TreenBean> temp = new ArrayList<TreenBean>();
                // Collects the rows right after the clicked one that sit deeper than it, meaning
                // all of its shown descendants at any depth; the first row at the same or a
                // shallower level ends the run. Example: clicked row 2 at level 0, rows 3 and 4 at
                // levels 1 and 2, row 5 at level 0, so rows 3 and 4 are removed.
                for (int i = (position + 1); i < visibleNodes.size(); ) {
                    if (treeT.getLevel() < visibleNodes.get(i).getLevel()) {
                        temp.add(visibleNodes.get(i));
                        i++;
                    } else {
                        break;
                    }
                }
                visibleNodes.removeAll(temp);

                treeViewAdapter.notifyDataSetChanged();

                return;
            } else {
                //当列表处于闭合状态
                TreenBean obj = visibleNodes.get(position);
                obj.setExpanded(true);
                int level = obj.getLevel();
                int nextLevel = level + 1;
                // Inserts only the direct children, in order, right after the parent, each one
                // level deeper and collapsed, so their own children stay hidden until clicked.
                for (int i = 0; i < obj.getChildList().size(); i++) {
                    TreenBean element = obj.getChildList().get(i);
                    element.setLevel(nextLevel);
                    element.setExpanded(false);
                    visibleNodes.add(position + i + 1, element);
                }

                treeViewAdapter.notifyDataSetChanged();

                return;
            }
        }
        TreenBean bean = visibleNodes.get(position);
        String path = bean.getPath();
        // Childless rows play a video: the .flv extension is swapped for .mp4 and the path is
        // appended to URLTools.VIDEOPATH.
        if (path != null && !"".equals(path)) {
            Intent intents = new Intent(KaoshiSceen.this, VideoPlayer.class);
            path = path.replace(".flv", ".mp4");
            intents.putExtra("path", URLTools.VIDEOPATH + path);
            startActivity(intents);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is consumed (returns true) and reopens NetStudyActivity instead of only closing
        // this screen; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(KaoshiSceen.this, NetStudyActivity.class);
            startActivity(intent);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Returns the Value field, an empty string if the payload cannot be parsed, or null for null
     * or empty input.
     */
    private String paseState(String jsonStr) {
        if (jsonStr != null && !jsonStr.equals("")) {
            String Value = "";
            JSONTokener jsonParser = new JSONTokener(jsonStr);

            try {
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                Value = jsonObj.getString("Value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Value;
        }
        return null;
    }
}
