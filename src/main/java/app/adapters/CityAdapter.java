/*
 * Lists CityBean entries as buttons, each labelled with the bean's d field and tagged with the
 * bean itself. Pressing a button reads the tagged bean and asks MainFragment.instance to load
 * weather for it. It then saves the choice to SPUtils under USER_CHOICE and CHOICE_CACHE and
 * closes the search dialog held by the CityItemClickListener. On any error it logs, shows a toast
 * and still closes the dialog.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.MainFragment;
import app.ui.dialog.CityBeanTypeToken;
import app.ui.dialog.CityItemClickListener;

import com.blankj.utilcode.util.SPUtils;
import com.calrelia.R;
import com.calrelia.datas.CityBean;
import com.calrelia.utils.AppMain;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {


    public LayoutInflater inflater;
    public ArrayList<CityBean> cities;

    public CityAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public interface CityClickListener {


    }

    /**
     * Read at click time by every holder; it must be a CityItemClickListener, set through
     * setMOnClickListener, before any button is pressed.
     */
    public CityClickListener listener;

    public void setMOnClickListener(CityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CityViewHolder cityViewHolder = (CityViewHolder) holder;

        // The tag is what the click handler reads, so re-tagging on each bind keeps a recycled
        // button pointing at the city it now shows.
        cityViewHolder.button.setTag(cities.get(position));
        cityViewHolder.button.setText(cities.get(position).d);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.grid_item_tag, parent, false);

        return new CityViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        public AppCompatButton button;

        public CityViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.item_city_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This cast is outside the try, so a listener of another type throws rather
                    // than reaching the toast.
                    CityItemClickListener clk = (CityItemClickListener) listener;

                    try{
                        CityBean cityBean = (CityBean) v.getTag();
                        // Calling toString throws for a button with no tag yet, which ends in the
                        // catch with the dialog closed.
                        cityBean.toString();
                        CityBean city = (CityBean) v.getTag();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(city.g);
                        list.add(city.d);

                        // Weather loading runs before anything is saved, so if it throws, the
                        // catch skips both preference writes.
                        MainFragment.instance.loadWeather(city.j, city.i, list);

                        // 保存用户选择的城市到SharedPreferences
                        SPUtils spUtils = SPUtils.getInstance();
                        // 标记用户手动选择了城市
                        spUtils.put("USER_CHOICE", true);
                        // 将城市信息保存到缓存
                        Type type = new CityBeanTypeToken(clk).getType();
                        spUtils.put("CHOICE_CACHE", new Gson().toJson(city, type));
                        Toast.makeText(AppMain.context, "正在獲取" + city.d + "的天氣,請稍候。", Toast.LENGTH_SHORT).show();
                        // 关闭Dialog
                        clk.searchDialog.dismiss();

                    }catch (Exception e){
                       e.printStackTrace();
                       Toast.makeText(AppMain.context, "获取数据失败。", Toast.LENGTH_SHORT).show();
                        // 关闭Dialog
                       clk.searchDialog.dismiss();
                    }


                }
            });

        }
    }
}
