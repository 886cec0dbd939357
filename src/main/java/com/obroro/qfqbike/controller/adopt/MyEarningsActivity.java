/*
 * Shows the user's earnings. After the views are bound it requests the earnings summary once,
 * writes yesterday, week and total amounts into three text views, and turns the returns list into
 * a line chart. The list is converted twice, in order, first into X-axis labels and then into
 * points. Both go into field lists that initLineChart reads, so both must be filled before the
 * chart is built. The confirm button asks the server for withdrawal info and opens a withdraw
 * screen or a check screen depending on the returned type.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MyEarningsModel;
import com.obroro.qfqbike.model.WithdrawalsModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_earnings)
public class MyEarningsActivity extends BaseBackActivity {

    @ViewById(R.id.line_chart)
    LineChartView mChart;
    @ViewById(R.id.tv_yest)
    TextView mTvYesterday;
    @ViewById(R.id.tv_week)
    TextView mTvWeek;
    @ViewById(R.id.tv_total)
    TextView mTvTotal;

    /**
     * Points and labels share the list index as X, so entry i of the returns list sits at x = i
     * with its time as its label. Both lists are only appended to and are filled once per
     * successful load.
     */
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisValues = new ArrayList<AxisValue>();

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // Runs once after view injection, so the chart and text views exist before the callback
        // writes to them.
        getMyEarnings();
    }

    /**
     * 我的收益
     */
    private void getMyEarnings() {
        apiHelper.myearnings(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MyEarningsModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyEarningsModel data) {
                super.onApiCallback(response, data);
                // Nothing is shown unless the HTTP call succeeded, the body parsed to a non-null
                // model and its code equals "10000". Otherwise the text views keep their layout
                // text and initLineChart, the only place that makes the chart visible, is not
                // reached.
                if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                    //设置值
                    mTvYesterday.setText(data.getData().getR1_YesterdayReturns() + "元");
                    mTvTotal.setText(data.getData().getR2_TotalReturns() + "元");
                    mTvWeek.setText(data.getData().getR3_WeekReturns() + "元");

                    // Labels and points must be filled before initLineChart, which wraps
                    // mAxisValues and mPointValues directly. A Returns value that is not a
                    // parseable float throws NumberFormatException in getAxisPoints.
                    getAxisLables(data.getData().getR4_ReturnsList());
                    getAxisPoints(data.getData().getR4_ReturnsList());

                    initLineChart(data.getData().getR4_ReturnsList());
                }
            }
        });
    }

    private void initLineChart(List<MyEarningsModel.Data.R4_ReturnsList> returnsList) {
        Line line = new Line(mPointValues).setColor(Color.parseColor("#ff7d55")).setCubic(false);  //折线的颜色（橙色）
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line.setPointRadius(4);
        line.setCubic(false);//曲线是否平滑，即是曲线还是折线
        line.setFilled(true);//是否填充曲线的面积
        line.setStrokeWidth(2);
        line.setAreaTransparency(50);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);//是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(false);  //设置字体不旋转
        axisX.setTextColor(Color.parseColor("#ff614d"));  //设置字体颜色
        axisX.setHasLines(true); //x 轴分割线
        axisX.setLineColor(Color.parseColor("#ffc1bc"));
        axisX.setTextSize(7);//设置字体大小
        axisX.setMaxLabelChars(7); //坐标标签最多字符数
        axisX.setValues(mAxisValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部

        Axis axisY = new Axis();  //y轴
        axisY.setMaxLabelChars(7); //坐标标签最多字符数
        axisY.setInside(true);
        axisY.setTextSize(9);
        axisY.setTextColor(Color.parseColor("#ff614d"));
        axisY.setHasLines(true); //y 轴分割线
        axisY.setLineColor(Color.parseColor("#ffc1bc"));
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        mChart.setInteractive(true);
        mChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        mChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        mChart.setLineChartData(data);
        mChart.setVisibility(View.VISIBLE);

        // The maximum viewport is copied from the one computed by setLineChartData, then its
        // vertical range is widened by one unit each way. For example, returns 0.5, 2.3 and 1.2
        // give bottom -1 (getMin starts at 0) and top 3.3. Setting the same rectangle as the
        // current viewport shows the full padded range, animated.
        Viewport v = new Viewport(mChart.getMaximumViewport());
        v.bottom = getMin(returnsList) - 1;
        v.top = getMax(returnsList) + 1;
        mChart.setMaximumViewport(v);
        mChart.setCurrentViewportWithAnimation(v);
    }

    //获取最大值、最小值
    private float getMax(List<MyEarningsModel.Data.R4_ReturnsList> returnsList) {
        // Starting at 0 means the result is never below 0, so an empty list or all-negative
        // returns yields 0 and the viewport top is at least 1.
        float max = 0;
        for (int j = 0; j < returnsList.size(); j++) {
            float val = Float.parseFloat(returnsList.get(j).getReturns());
            max = max > val ? max : val;
        }
        return max;
    }

    private float getMin(List<MyEarningsModel.Data.R4_ReturnsList> returnsList) {
        // Mirror of getMax: starting at 0 means the result is never above 0, so an all-positive
        // list still gives 0 and a viewport bottom of -1.
        float min = 0;
        for (int j = 0; j < returnsList.size(); j++) {
            float val = Float.parseFloat(returnsList.get(j).getReturns());
            min = min < val ? min : val;
        }
        return min;
    }

    @Override
    @Click({R.id.tv_detail})
    public void onClick(View view) {
        // The base class handler runs first for any click; here only tv_detail is handled, opening
        // the generated EarningsDetailActivity_.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_detail:
                startActivity(new Intent(this, EarningsDetailActivity_.class));
                break;

            default:
                break;
        }
    }

    private void getAxisLables(List<MyEarningsModel.Data.R4_ReturnsList> returnsList) {
        for (int i = 0; i < returnsList.size(); i++) {
            // X position is the list index, matching the point built for the same entry in
            // getAxisPoints.
            mAxisValues.add(new AxisValue(i).setLabel(returnsList.get(i).getTime()));
        }
    }

    private void getAxisPoints(List<MyEarningsModel.Data.R4_ReturnsList> returnsList) {
        for (int i = 0; i < returnsList.size(); i++) {
            mPointValues.add(new PointValue(i, Float.parseFloat(returnsList.get(i).getReturns())));
        }
    }


    @Click(R.id.btn_confirm)
    void Click(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // Without a user id no request is made and the tap does nothing.
                if(!TextUtils.isEmpty(userId)) {
                    apiHelper.getWithdrawals(userId, getHttpUIDelegate(), "查询中", new ApiCallback<WithdrawalsModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, WithdrawalsModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                                // Routing depends on the returned type. "0" opens
                                // WithdrawActivity_ with the whole data object as the serializable
                                // extra "withdraw", "1" opens WithdrawsCheckActivity_, and any
                                // other value opens nothing.
                                String withdrawType = data.getData().getR5_WIthdrawType();
                                if ("0".equals(withdrawType)) {
                                    Intent intent = new Intent(MyEarningsActivity.this, WithdrawActivity_.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("withdraw", data.getData());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                if ("1".equals(withdrawType)) {
                                    startActivity(new Intent(MyEarningsActivity.this, WithdrawsCheckActivity_.class));
                                }
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

}
