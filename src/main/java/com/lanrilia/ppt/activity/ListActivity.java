/*
 * Lists the materials of one scene in a two-column grid, with the first material shown as a header
 * above the grid. The scene abbreviation comes from the intent. requestData refuses to run without
 * it, and otherwise sends it with "_2" appended, together with the app code. The reply's first
 * bean becomes the header map, and the rest fill parallel lists, keyed by field, that
 * CommonlyAdapter reads. The first bean's scene name becomes the title. Tapping the header or an
 * item opens VideoActivity with that material's id.
 */
package com.lanrilia.ppt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.DensityUtil;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivity extends AppCompatActivity implements Basics {

    private String TAG = ListActivity.class.getSimpleName();
    private ImageView quit;
    private TextView title;
    private RecyclerView recy;
    private String scenesAbbreviation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (getIntent().hasExtra("scenesAbbreviation")){
            Log.i(TAG, "onCreate: "+getIntent().getStringExtra("id"));
            scenesAbbreviation = getIntent().getStringExtra("scenesAbbreviation");
        }

        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {

        recy = findViewById(R.id.list_recy);
        title = findViewById(R.id.list_include).findViewById(R.id.title);
        quit = findViewById(R.id.list_include).findViewById(R.id.img_start);
    }

    /**
     * 调整UI
     */
    @Override
    public void AdjustmentUI() {
        quit.setImageResource(R.mipmap.arrow_left);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void setClick() {

        //退出
        quit.setOnClickListener(v->finish());

    }

    /**
     * 请求网络数据
     */
    @Override
    public void requestData() {

        // A missing or empty abbreviation stops here with a toast, leaving the grid empty and the
        // title unset.
        if (scenesAbbreviation == null || scenesAbbreviation.length() == 0) {
            ToastUtil.showToast(ListActivity.this,"请求失败");
            return;
        }

        // The scene parameter is sent with "_2" appended, so "office" goes out as "office_2".
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode",MyApplication.getAppCode())
                .addData("scenesAbbreviation",scenesAbbreviation+"_2")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        // An empty reply leaves the screen unchanged, with no title and no grid.
                        if (beans.isEmpty()){
                            return;
                        }

                        // headmap holds the single header values. map holds one list per field,
                        // all of the same length, where index i in each list comes from bean i+1.
                        HashMap<String,String> headmap = new HashMap<>();

                        HashMap<String,ArrayList<String>> map = new HashMap<>();
                        ArrayList<String> id = new ArrayList<>();
                        ArrayList<String> title = new ArrayList<>();
                        ArrayList<String> picture = new ArrayList<>();
                        ArrayList<String> number = new ArrayList<>();
                        ArrayList<String> time = new ArrayList<>();



                        // Starts at 1 because beans.get(0) becomes the header. An empty response
                        // has returned above.
                        for (int i = 1; i < beans.size(); i++) {

                            Bean bean = beans.get(i);

                            id.add(bean.getMaterialId());
                            picture.add(bean.getMaterialCover());
                            title.add(bean.getMaterialName());
                            number.add(bean.getMaterialClickVolume());
                            // The time text does not come from the bean. Math.random() in [0,1) is
                            // multiplied by 10000, 2000 is added, and the result is cut to an int,
                            // which gives 2000 to 11999; for example, 0.5 yields "7000".
                            time.add((int) (Math.random() * 10000+2000) + "");

                        }

                        headmap.put("id",beans.get(0).getMaterialId());
                        headmap.put("title",beans.get(0).getMaterialName());
                        headmap.put("number",beans.get(0).getMaterialClickVolume());
                        // The header's "sc" value uses the same random range as the item times.
                        headmap.put("sc","" + (int) (Math.random() * 10000+2000));
                        headmap.put("picture",beans.get(0).getMaterialCover());

                        // The keys differ from headmap: the click volume is stored under "num"
                        // here but under "number" in the header.
                        map.put("id",id);
                        map.put("title",title);
                        map.put("picture",picture);
                        map.put("num",number);
                        map.put("time",time);

                        // ListActivity.this.title names the toolbar view, which the local list
                        // also called title hides inside this callback.
                        ListActivity.this.title.setText(beans.get(0).getScenesName());

                        setRecy(map,headmap);
                    }
                    @Override
                    public void onAbnormal(String resultCode, String resultMessage) {
                        ToastUtil.showToast(ListActivity.this,resultMessage);
                    }
                    @Override
                    public void onError() {
                        ToastUtil.showToast(ListActivity.this,"请求失败");
                    }
                }).requestData();

    }

    /**
     * Builds the adapter and attaches it to a two-column grid, and only then sets the header and
     * the item click listener on it.
     */
    private void setRecy(HashMap<String, ArrayList<String>> map,HashMap<String, String> headmap) {

        CommonlyAdapter adapter = new CommonlyAdapter(MyApplication.getContext(),map,R.layout.recy_list);
        GridLayoutManager layoutManager = new GridLayoutManager(MyApplication.getContext(),2);
        recy.setLayoutManager(layoutManager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setNestedScrollingEnabled(false);
        recy.setAdapter(adapter);
        setHeader(recy,adapter,headmap);
        // The listener receives the clicked item's material id, which is passed to VideoActivity
        // as "id", the same way the header does it.
        adapter.setOnItemClickListener(s -> startActivity(new Intent(MyApplication.getContext(),VideoActivity.class).putExtra("id",s)));
    }

    private void setHeader(RecyclerView view, CommonlyAdapter adapt, HashMap<String, String> headmap) {

        // The header uses the same item layout as the grid cells. Passing the RecyclerView with
        // attachToRoot false gives the header that parent's layout params without adding it to the
        // parent.
        View head = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.recy_list,view,false);
        TextView title = head.findViewById(R.id.title);
        TextView number = head.findViewById(R.id.volume);
        TextView time = head.findViewById(R.id.time);
        ImageView picture = head.findViewById(R.id.img);

        title.setText(headmap.get("title"));
        number.setText(headmap.get("number"));
        time.setText(headmap.get("sc"));

        Picasso.get().load(headmap.get("picture")).into(picture);

        // The header image is at least 200dp tall, converted to pixels by DensityUtil.
        picture.setMinimumHeight(DensityUtil.dpToPx(200));

        head.setOnClickListener(v-> startActivity(new Intent(MyApplication.getContext(), VideoActivity.class).putExtra("id",headmap.get("id"))));

        adapt.setHeaderView(head);

    }

}
