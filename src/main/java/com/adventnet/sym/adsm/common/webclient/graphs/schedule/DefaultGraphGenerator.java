/*
 * Renders stored graph definitions into PNG chart images with JFreeChart, plus HTML image-map
 * files, under the server's chart directory, and also builds a property map describing a graph for
 * client-side charting. The four-argument generateGraph routes a request to one of two renderers.
 * The legacy renderer takes its dataset from a ChartModel, and generateDEGraph builds one from
 * data-engine JSON lists. Both choose axes, renderer and orientation from the "charttype" value
 * and attach ADAPURLGenerator for tooltips and links. Both then either write the image and image
 * map or delete stale files when there is no data. ChartUtil.setExport is called before any
 * ChartUtil chart-processing helper runs.
 */
package com.adventnet.sym.adsm.common.webclient.graphs.schedule;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.home.HomeConfigHandler;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.model.ReportInterface;
import com.adventnet.sym.adsm.common.webclient.dashboard.ADAPURLGenerator;
import com.adventnet.sym.adsm.common.webclient.graphs.ADAPChartHandler;
import com.adventnet.sym.adsm.common.webclient.graphs.model.ChartModel;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ChartUtil;
import com.adventnet.sym.adsm.common.webclient.graphs.util.DefaultLinkGenerator;
import com.adventnet.sym.adsm.common.webclient.graphs.util.DefaultToolTipGenerator;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.imagemap.ImageMapUtilities;
import org.jfree.chart.imagemap.ToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.URLTagFragmentGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GraphGenerator with three entry points: generateHighCharts for client-rendered home
 * graphs, the legacy generateGraph for ChartModel data, and generateDEGraph for data-engine views.
 * Instances hold no state of their own, so each call works only from its arguments, system
 * properties and the static ChartUtil export flag it sets.
 */
public class DefaultGraphGenerator  implements GraphGenerator
{
      ///class which implements all tool tip generator interfaces
 class ADAPToolTipGenerator implements CategoryToolTipGenerator, PieToolTipGenerator, XYToolTipGenerator, CategoryURLGenerator, PieURLGenerator, XYURLGenerator
  {
    /**
     * Graph definition map handed to every DefaultToolTipGenerator and DefaultLinkGenerator call,
     * so tooltips and links can read the chart's settings.
     */
    private HashMap  chartHash  =  null;
    public ADAPToolTipGenerator(HashMap chartHash)
    {
        this.chartHash  =  chartHash;
    }

    /**
     * Wraps the generated text twice, as ALT and TITLE attributes, so the finished string can be
     * dropped straight into an image-map area tag; e.g. text X gives  ALT="X" TITLE="X".
     */
    public String generateToolTip(CategoryDataset dataset, int row, int column)
    {
       String 	ALT_TAG 		= 	new DefaultToolTipGenerator().generateToolTip(dataset, row, column, chartHash);
       return 	" ALT=\""+ALT_TAG +"\"" 	+" TITLE=\"" + ALT_TAG + "\"";
    }

    /**
     * The pie variant passes 0 as the index argument to DefaultToolTipGenerator, because a pie
     * slice is identified only by its key.
     */
    public String generateToolTip(PieDataset pieDataSet, Comparable key)
    {
        String 	ALT_TAG 		= 	new DefaultToolTipGenerator().generateToolTip(pieDataSet, key,0, chartHash);
        return 	" ALT=\""+ALT_TAG +"\""	+" TITLE=\"" + ALT_TAG + "\"";
    }

    public String generateToolTip(XYDataset xyDataset, int series, int item)
    {
        String 	ALT_TAG 		= 	new DefaultToolTipGenerator().generateToolTip(xyDataset, series, item, chartHash);
        return 	" ALT=\""+ALT_TAG +"\"" 	+" TITLE=\"" + ALT_TAG + "\"";
    }

    /**
     * The category index is turned into its column key before the link is built, so the link
     * generator works from the category label rather than its position.
     */
    public String generateURL(CategoryDataset categoryDataset, int series, int category)
    {
         // A new DefaultLinkGenerator is built for each call from the same chart map, so no link
         // state carries over between items.
         String url = new DefaultLinkGenerator(chartHash).generateLink(categoryDataset, series, categoryDataset.getColumnKey(category));
         url =  " HREF=\""+url+"\" ";
         return url;
    }

    /**
     * Produces an HREF attribute with surrounding spaces, matching the format of the category and
     * XY variants so any of them can be placed in an area tag.
     */
    public String generateURL(PieDataset pieDataset, Comparable key, int pieIndex)
    {
        String url = new DefaultLinkGenerator(chartHash).generateLink(pieDataset, key);
        url = " HREF=\""+url+"\" ";
        return url;
    }

    public String generateURL(XYDataset xyDataset, int series, int item)
    {
        String url = new DefaultLinkGenerator(chartHash).generateLink(xyDataset, series, item);
        url = " HREF=\""+url+"\" ";
        return url;
    }
  }

  //Summary class to print the ALT/TITLE attributes for the Imagemap
  public class ADAPToolTipTagFragmentGenerator implements ToolTipTagFragmentGenerator
  {
    /**
     * Passes the text through as given, because the tooltip generators above already emit complete
     * ALT and TITLE attributes.
     */
    public String generateToolTipFragment(String toolTipText)
    {
       return toolTipText;
    }
  }


  // Returns the URL fragment unchanged
  public class ADAPURLTagFragmentGenerator implements URLTagFragmentGenerator
  {
       int clickURL = 1;
       /**
        * Identity pass-through, since the URL generators already wrap the link in an HREF
        * attribute.
        */
       public String generateURLFragment(String urlText)
       {
              return urlText;
       }
  }


    /**
     * Returns the title, labels, data, element ids and flags that the home page needs to draw the
     * graph itself. When days is 0 no data is fetched and the map comes back empty. Any exception,
     * including a null days on unboxing, is printed and the map is returned with whatever entries
     * it had gained by then.
     */
    @Override
    public HashMap<String, Object> generateHighCharts(Long graphOptId, String domainName, Long days, ArrayList<HashMap<String, Object>> paramList) throws Exception {

        HashMap<String, Object> graphData = new HashMap<>();
        try {
            // Only a non-zero day range loads data here; the export path with days 0 belongs to
            // generateGraph.
            if(days!=0L){
                int isExport = 0;
                ChartUtil.setExport(isExport);
                ADAPChartHandler adapGraphHandler = null;
                adapGraphHandler = new ADAPChartHandler(graphOptId.toString(), domainName);
                HashMap<String, Object> graphDataMap = adapGraphHandler.getHighChartData(days);
                String chartType = (String) graphDataMap.get("charttype");
                graphData.put("graphData", graphDataMap.get("graphData"));
                graphData.put("xlabel", graphDataMap.get("xlabel"));
                graphData.put("ylabel", graphDataMap.get("ylabel"));
                // Titles over 28 characters are cut for display: a 40-character title becomes its
                // first 28 characters plus "...", 31 in all. The full text is still stored under
                // graphTitle.
                if(graphDataMap.get("graphTitle").toString().length()>28){
                    graphData.put("graphTitleTrimTxt", graphDataMap.get("graphTitle").toString().substring(0, 28)+"...");
                }else{
                    graphData.put("graphTitleTrimTxt", graphDataMap.get("graphTitle"));
                }
                graphData.put("graphTitle",graphDataMap.get("graphTitle"));
                graphData.put("graphOptId",graphDataMap.get("graphOptId"));
                graphData.put("cvId",graphDataMap.get("cvId"));
                graphData.put("chartType",graphDataMap.get("charttype"));
                graphData.put("isEmpty",graphDataMap.get("isEmpty"));
                graphData.put("days", days);
                // Element ids combine the graph id and the day range, so the same graph shown for
                // several ranges gets distinct ids; e.g. graph 7 over 30 days gives
                // graphId_7_30_day.
                graphData.put("graphId","graphId_"+graphDataMap.get("graphOptId")+"_"+days+"_day");
                graphData.put("graphName","graphName_"+graphDataMap.get("graphOptId")+"_"+days+"_day");
                // Class and loader ids leave out the day count, so every range of one graph shares
                // them.
                graphData.put("graphClassId","graphClass_"+graphDataMap.get("graphOptId")+"_day");
                graphData.put("chartLoaderId","chartLoader_"+graphDataMap.get("graphOptId")+"_day");
                graphData.put("isHomeGraph",true);
                // cvId must be a Long in the handler's map; the cast and the unboxing for the sort
                // column throw otherwise, and the catch below absorbs the failure.
                graphData.put("isDEChart",DE.deLegacyViewHandler().isDEView((Long) graphDataMap.get("cvId")));
                graphData.put("sortColumn",HomeConfigHandler.getSortColumn(((Long) graphDataMap.get("cvId")).longValue()));
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return graphData;
    }


	/**
	 * Legacy renderer. A non-zero days value charts live data for that range at thumbnail size.
	 * Days 0 charts report data in export mode from the three maps in paramList. The returned
	 * Properties carry the HTML file name and image-map markup, both empty strings when the
	 * dataset has no rows.
	 */
	public Properties generateGraph(Long graphOptId, String domainName, Long days, String className, ArrayList<HashMap> paramList) throws Exception
	  {
		  // paramList holds the input params map, the cvId map and the search criteria map (used when days is 0)
                  Properties props = new Properties();
                  String imageMap = "";
                  int isExport = 0;
                  JFreeChart chart = null;
                  ChartModel chartModel = null;
                  ADAPChartHandler adapGraphHandler = null;
                  DefaultPieDataset defaultPieDataSet = null;
                  CategoryDataset categoryDataset = null;
                  TimeSeriesCollection timeSeriesCollection = null;
                  String htmlFileName = "";
                  HashMap chartHash  	= 	null;

	          // Unboxes days, so a null value throws a NullPointerException before anything is
	          // written.
	          if(days!=0L){
                      isExport =0;
                      ChartUtil.setExport(isExport);
                      adapGraphHandler = new ADAPChartHandler(graphOptId.toString(), domainName);
                      chartModel	= 	adapGraphHandler.getGraphData(days);
                }
                else{
                      // Export mode selects the larger image sizes further down and is stored in
                      // ChartUtil before any of its chart-processing helpers run.
                      isExport = 1;
                      ChartUtil.setExport(isExport);
                      // paramList must hold at least three maps in this order; fewer raises
                      // IndexOutOfBoundsException.
                      HashMap<String, HashMap> inputGraphMap = paramList.get(0);
                      HashMap<String, Long> cvIdMap = paramList.get(1);
                      HashMap<String, String> searchMap = paramList.get(2);

                      // Getting hold of the class name.
                      Class classToInvoke1 = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil");
                      // The report helper is created by reflection and used through
                      // ReportInterface, so it must keep a public no-argument constructor and
                      // implement that interface.
                      ReportInterface reportInterface = (ReportInterface) classToInvoke1.newInstance();
                      adapGraphHandler = new ADAPChartHandler(graphOptId.toString(), domainName);
                      // The map returned by getReportGraphSQLString is handed on to build the
                      // ChartModel, whose chart map then decides the chart type and labels.
                      chartModel = ReportChartUtil.getInstance().getReportGraphChartModel(reportInterface.getReportGraphSQLString(cvIdMap.get("cvId"), inputGraphMap.get("inputParamsMap"), searchMap.get("searchCriteria")));
                }
                //create chart
                chartHash  	= 	chartModel.getChartHash();
		// The type comparisons below ignore case, and a null type throws. A type that matches no
		// branch leaves chart null and isEmpty true, so the method only deletes old files and
		// returns empty values.
		String chartType  	= 	(String)chartHash.get("charttype");
		HashMap chartProducerMap =	new HashMap(); 
                // The producer id passed to produceDataset is graph id, domain and "_Data", e.g.
                // 12_corp_Data; it carries no day count.
                chartProducerMap.put("de.laures.cewolf.DatasetProducer.id",graphOptId+"_"+domainName+"_Data");
                boolean isEmpty = true;
                // Both "pie" and "pie3d" are drawn as a 3D pie; the flat name only matters to the
                // export sizing check below.
                if(chartType.equalsIgnoreCase("pie") || chartType.equalsIgnoreCase("pie3d")){
                    defaultPieDataSet = (DefaultPieDataset) chartModel.produceDataset(chartProducerMap);
                    List keyList = defaultPieDataSet.getKeys();
                    if(!keyList.isEmpty())
                    {
                        isEmpty = false;
                    }
                    // Built with a legend, tooltips and URLs enabled, then reconfigured by
                    // ChartUtil. The plot's tooltip and URL generators are replaced afterwards, so
                    // the image map uses ADAPURLGenerator output.
                    chart =	ChartFactory.createPieChart3D("",(DefaultPieDataset) defaultPieDataSet, true, true, true);
                    ChartUtil.processPieCharts(chart,chartHash);
                    PiePlot3D piePlot3D  =	(PiePlot3D)chart.getPlot();
                    // Configures the tooltip and link
                    piePlot3D.setToolTipGenerator(new ADAPURLGenerator(chartHash));
                    piePlot3D.setURLGenerator(new ADAPURLGenerator(chartHash));
                }
                else if(chartType.equalsIgnoreCase("horizontalbar") || chartType.equalsIgnoreCase("horizontalbar3d") || chartType.equalsIgnoreCase("verticalbar") || chartType.equalsIgnoreCase("line") || chartType.equalsIgnoreCase("verticalbar3d")){
                    // Unlike the stacked branch, a null dataset here fails at getRowCount with a
                    // NullPointerException.
                    categoryDataset 	=  (CategoryDataset) chartModel.produceDataset(chartProducerMap);
                    int rowCount =  categoryDataset.getRowCount();
                    if(rowCount>0)
                    {
                        isEmpty = false;
                    }
                    // Axis labels come from the chart map's xlabel and ylabel entries; a missing
                    // entry gives an axis with a null label.
                    CategoryAxis3D categoryAxis 	=  new CategoryAxis3D((String)chartHash.get("xlabel"));
                    ValueAxis valueAxis 		=  new NumberAxis3D((String)chartHash.get("ylabel"));
                    CategoryPlot categoryPlot = null;
                    // A "line" type reaches this branch and gets a line renderer; every other type
                    // here gets 3D bars.
                    if(chartType.equalsIgnoreCase("line")){
                        LineAndShapeRenderer lineAndShapeRenderer  =  new LineAndShapeRenderer();
                        //Configure tooltip and link
                        lineAndShapeRenderer.setToolTipGenerator(new ADAPURLGenerator(chartHash));
                        lineAndShapeRenderer.setItemURLGenerator(new ADAPURLGenerator(chartHash));
                        categoryPlot = new CategoryPlot(categoryDataset, categoryAxis, valueAxis, lineAndShapeRenderer);
                        categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                        chart = new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                        ChartUtil.processLineCharts(chart,chartHash);
                    }
                    else{
                        BarRenderer3D barRenderer3D = new BarRenderer3D();
                        //Tooltip and Link
                        barRenderer3D.setToolTipGenerator(new ADAPURLGenerator(chartHash));
                        barRenderer3D.setItemURLGenerator(new ADAPURLGenerator(chartHash));
                        categoryPlot =	new CategoryPlot(categoryDataset, categoryAxis, valueAxis, barRenderer3D);
                        // Only the two horizontal bar names flip the plot; vertical bars, plain
                        // and 3D, keep vertical orientation.
                        if((chartType.equalsIgnoreCase("horizontalbar3d")) || (chartType.equalsIgnoreCase("horizontalbar"))){
                            categoryPlot.setOrientation(PlotOrientation.HORIZONTAL);
                        }
                        else{
                            categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                        }
                        chart  = 	new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                        ChartUtil.processBarCharts(chart,chartHash);
                    }
                }
                else if(chartType.equalsIgnoreCase("stackedhorizontalbar") || chartType.equalsIgnoreCase("stackedverticalbar") || chartType.equalsIgnoreCase("stackedhorizontalbar3d") || chartType.equalsIgnoreCase("stackedverticalbar3d")){
                    categoryDataset =(CategoryDataset)chartModel.produceDataset(chartProducerMap);
                    // A null dataset is treated as empty, so no image is written, though the plot
                    // below is still built around it.
                    if(categoryDataset!=null)
                    {
                        int rowCount = categoryDataset.getRowCount();
                        if(rowCount>0)
                        {
                            isEmpty = false;
                        }
                    }
                    else
                    {
                        isEmpty = true;
                    }
                    CategoryAxis3D categoryAxis  =  new CategoryAxis3D((String)chartHash.get("xlabel"));
                    ValueAxis valueAxis =  new NumberAxis3D((String)chartHash.get("ylabel"));
                    // Every stacked variant, horizontal ones included, is drawn by one 3D stacked
                    // renderer with vertical orientation.
                    StackedBarRenderer3D stackedBarRender3d    =  new   StackedBarRenderer3D();
                    //Tooltip and Link
                    stackedBarRender3d.setToolTipGenerator(new ADAPURLGenerator(chartHash));
                    stackedBarRender3d.setItemURLGenerator(new ADAPURLGenerator(chartHash));
                    CategoryPlot categoryPlot = new CategoryPlot(categoryDataset, categoryAxis, valueAxis, stackedBarRender3d);
                    categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                    chart  =	new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                    ChartUtil.processStackedBarCharts(chart,chartHash);
                }
                else if(chartType.equalsIgnoreCase("timeseries")){
                    // The cast requires the ChartModel to produce a TimeSeriesCollection for this
                    // type; any other dataset class throws ClassCastException.
                    timeSeriesCollection =	(TimeSeriesCollection) chartModel.produceDataset(chartProducerMap);
                    // Checks total number of series available
                    int seriesCount = timeSeriesCollection.getSeriesCount();
                    if(seriesCount>0)
                    {
                        isEmpty = false;
                    }
                    DateAxis domainAxis	 =  new DateAxis((String)chartHash.get("xlabel"));
                    ValueAxis rangeAxis  =  new NumberAxis((String)chartHash.get("ylabel"));
                    // Both flags true: lines join the points and each point is drawn as a shape,
                    // which gives the image map an area per data item.
                    XYItemRenderer xYItemRenderer 	  =  new XYLineAndShapeRenderer(true, true);
                    //Tooltip and link
                    xYItemRenderer.setToolTipGenerator(new ADAPURLGenerator(chartHash));
                    xYItemRenderer.setURLGenerator(new ADAPURLGenerator(chartHash));
                    XYPlot xYPlot =	new XYPlot(timeSeriesCollection, domainAxis, rangeAxis, xYItemRenderer);
                    chart  =	new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, xYPlot, true);
                    ChartUtil.processTimeSeriesChart(chart,chartHash);
                }
                // chart output directory
                String dirName = System.getProperty("server.home");
                // Files go under server.home/webapps/adap/cewolf_charts. If the property is unset,
                // string concatenation puts the literal "null" at the start of the path.
                String baseChartDirectory = dirName+File.separator+"webapps"+File.separator+"adap"+File.separator+"cewolf_charts";
                File chartDir = new File(baseChartDirectory);
                // mkdirs also creates any missing parent directories, so the first run on a fresh
                // install can still save files.
                if(!chartDir.exists()){
                    chartDir.mkdirs();
                }

                // Expected Map Name
                String mapName = graphOptId+"_"+domainName+"_"+days+"day";
                // File names come from graph id, domain and days: graph 12, domain corp, 7 days
                // gives 12_corp_7day as the map name and 12_corp_7day_Data.png and .html as the
                // files. A repeat call with the same arguments overwrites them.
                String chartName = mapName+"_Data";
                File imageFile = new File(baseChartDirectory+File.separator+chartName+".png");
                // The rendering info must be passed to saveChartAsPNG so it collects each drawn
                // item's area, tooltip and URL; the image map below is built from that data.
                if(!isEmpty){
                    ChartRenderingInfo chartRenderingInfo = new ChartRenderingInfo(new StandardEntityCollection());
                    // Image size depends on export mode and chart type
                    if(isExport == 0){
                        // Thumbnail size for live dashboard graphs.
                        ChartUtilities.saveChartAsPNG(imageFile, chart, 250, 180, chartRenderingInfo);
                    }
                    else{
                        // This check is case-sensitive, unlike the type dispatch, so only the
                        // exact string "pie3d" gets 350x180. "pie", or "PIE3D", falls to the
                        // 450x360 default.
                        if(chartType.equals("pie3d")){
                            ChartUtilities.saveChartAsPNG(imageFile, chart, 350, 180, chartRenderingInfo);
                        }else{
                            ChartUtilities.saveChartAsPNG(imageFile, chart, 450, 360, chartRenderingInfo);
                        }
                    }
                    
                    htmlFileName = chartName+".html";
                    File htmlFile = new File(baseChartDirectory+File.separator+htmlFileName);
                    OutputStream outStream =  new BufferedOutputStream(new FileOutputStream(htmlFile));
                    PrintWriter writer = new PrintWriter(outStream);
                    // The map element is named with mapName, without the _Data suffix, so the page
                    // showing the PNG must reference that same name.
                    imageMap = ImageMapUtilities.getImageMap(mapName, chartRenderingInfo);
                    writer.println(imageMap);
                    // Closing the writer flushes the buffered stream into the HTML file; without
                    // it the file could be left empty or cut short.
                    writer.close();
                }
                else{
                    // Deleting the old PNG and HTML for this name keeps an earlier render from
                    // being shown for a range that now has no data. Failures here are only
                    // printed.
                    try{
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                        File htmlFile = new File(baseChartDirectory+File.separator+chartName+".html");
                        if(htmlFile.exists()){
                            htmlFile.delete();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                //htmlFileName output set here
                props.put("htmlFileName",htmlFileName);
                // htmlFileName and imageMap start as empty strings, so on the empty path both
                // values are "" rather than absent.
                props.put("imageMap",imageMap);
		return props;
	}

        /**
         * Turns a graph definition map and the report's input parameters into data-engine query
         * parameters: view id, chart limit and type, domain and object filters, business-hour
         * window, time range and sort. The domainName, de_business_map, FROM and TO entries must
         * be present, since they are read without a presence check.
         */
        public DEParams getDEParams(HashMap graphMap, HashMap inputParamsMap, String searchCriteria){
            DEParams deParams = new DEParams();
            deParams.viw.element_id = (Long) graphMap.get("cvId");
            String sortOrder = (String) graphMap.get("sortOrder");
            String limitValue = (String) graphMap.get("limitValue");
            String chartType = (String) graphMap.get("charttype");
            // Without a limitValue the chart is limited to 25 entries; a non-numeric value throws
            // NumberFormatException.
            deParams.viw.chart.limit = limitValue == null ? 25 : Integer.parseInt(limitValue);
            deParams.viw.chart.type = chartType;
            deParams.viw.query.obj = (DRQuery) graphMap.get("deQuery");

            // objectNameNE takes precedence over objectName when both are present, because only
            // one branch of this if/else runs.
            if(inputParamsMap.containsKey("objectNameNE")) {
                deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectNameNE"), "OR", true, true));
            } else if(inputParamsMap.containsKey("objectName")) {
                deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectName"), "OR", true, true));
            }
            if(inputParamsMap.containsKey("objectDNSName")) {
                deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectDNSName"), "OR", true, true));
            }
            // Selecting "All", in any case, sets all three domain fields to "*". Otherwise each
            // field is parsed from its own comma-separated input into an OR expression.
            if(((String) inputParamsMap.get("domainName")).equalsIgnoreCase("All")) {
                deParams.viw.domain_name = "*";
                deParams.viw.domain_dns_name = "*";
                deParams.viw.domain_flat_name = "*";
            } else {
                deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainName"), "OR", true, true);
                deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainDNSName"), "OR", true, true);
                deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("domainFlatName"), "OR", true, true);
            }
            // The business map is required, and its business_hour entry decides whether the window
            // fields are read.
            HashMap businessMap = (HashMap) inputParamsMap.get("de_business_map");
            deParams.viw.business_hour = (Integer) businessMap.get("business_hour");
            // Only modes 1 and 2 copy the hour range and days; any other value leaves those fields
            // as DEParams created them.
            if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2) {
                deParams.viw.business_hour_from = (Integer) businessMap.get("business_hour_from");
                deParams.viw.business_hour_to = (Integer) businessMap.get("business_hour_to");
                deParams.viw.business_days = (JSONArray) businessMap.get("business_days");
            }
            // FROM and TO must be decimal strings that fit a long; anything else throws
            // NumberFormatException.
            deParams.viw.from_time = Long.parseLong((String) inputParamsMap.get("FROM"));
            deParams.viw.to_time = Long.parseLong((String) inputParamsMap.get("TO"));
            // Any sort carried in the stored query is dropped. A non-empty sortOrder then makes
            // ADAPCOUNT the single sort column in that direction.
            deParams.viw.query.sort_col_list.clear();
            deParams.viw.query.sort_col_order.clear();
            if (sortOrder != null && !sortOrder.isEmpty()) {
                deParams.viw.query.sort_col_list.add("ADAPCOUNT");
                deParams.viw.query.sort_col_order.add(sortOrder);
            }
            // OBJECT_CLASS is stored as given, without the comma-to-OR parsing applied to the
            // other object filters.
            if(inputParamsMap.containsKey("objectClass")) {
                deParams.viw.extra_params.put("OBJECT_CLASS", (String) inputParamsMap.get("objectClass"));
            }
            if(inputParamsMap.containsKey("client_mc_name")) {
                deParams.viw.extra_params.put("CLIENT_MC_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("client_mc_name"), "OR", true, true));
            }
            if(inputParamsMap.containsKey("ouGUID")) {
                deParams.viw.extra_params.put("OU_GUID", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("ouGUID"), "OR", true, true));
            }
            if(inputParamsMap.containsKey("objectSID")) {
                deParams.viw.extra_params.put("OBJECT_SID", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputParamsMap.get("objectSID"), "OR", true, true));
            }
            // Checked last, so an all-objects selection replaces any object name, DNS name or SID
            // filters set above with "*".
            if(inputParamsMap.containsKey("allObjectSelected")) {
                deParams.viw.extra_params.put("OBJECT_NAMES", "*");
                deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
                deParams.viw.extra_params.put("OBJECT_SID", "*");
            }
            return deParams;
        }

        /**
         * Data-engine renderer, always in export mode. The graph definition, query and chart data
         * come from the three maps in paramList. The chart is built from the xList and yList JSON
         * arrays returned for the query. days is used only in the output file names, and the
         * result keys match those of the legacy generateGraph.
         */
        public Properties generateDEGraph(Long graphOptId, String domainName, Long days, String className, ArrayList<HashMap> paramList) throws Exception
	  {
		  // paramList holds the input params map, the cvId map and the search criteria map
                  Properties props = new Properties();
                  String imageMap = "";
                  int isExport = 0;
                  JFreeChart chart = null;
                  DefaultPieDataset defaultPieDataSet = null;
                  DefaultCategoryDataset categoryDataset = null;
                  HashMap<String, Object> resultMap = null;

                  String htmlFileName = "";
                  HashMap graphMap  	= 	null;

                  // Export mode is fixed here, so the 250x180 thumbnail size is never chosen by
                  // this method.
                  isExport = 1;
                  ChartUtil.setExport(isExport);
                  // paramList needs the input params map, the cvId map and the search map at
                  // indexes 0, 1 and 2.
                  HashMap<String, HashMap> inputGraphMap = paramList.get(0);
                  HashMap<String, Long> cvIdMap = paramList.get(1);
                  HashMap<String, String> searchMap = paramList.get(2);

                  // Getting hold of the class name.
                  Class classToInvoke1 = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil");
                  ReportInterface reportInterface = (ReportInterface) classToInvoke1.newInstance();
                  // This map serves as both the chart map and the graph definition: it supplies
                  // the chart type, labels, cvId, sort and limit, and the "deQuery" entry used as
                  // the query object.
                  graphMap  = reportInterface.getReportGraphSQLString(cvIdMap.get("cvId"), inputGraphMap.get("inputParamsMap"), searchMap.get("searchCriteria"));
                  DEParams deParams = this.getDEParams(graphMap, inputGraphMap.get("inputParamsMap"), searchMap.get("searchCriteria"));
                  // The search text is stored on the view and also added to the query object with
                  // AND. Both happen before getChartData, so the fetched data is already filtered.
                  deParams.viw.query.search_text = searchMap.get("searchCriteria");
                  deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
                  // The result must contain a "chartData" JSON object holding xList and yList
                  // arrays; each branch below reads it without a null check.
                  resultMap = DE.reportViewActions().getChartData(deParams, null);
                  // Alias of graphMap, passed to the ChartUtil helpers in the same role the
                  // ChartModel's map plays in the legacy path.
                  HashMap chartHash = graphMap;

                //create chart
		String chartType  	= 	(String)graphMap.get("charttype");
		HashMap chartProducerMap =	new HashMap(); 
                // Built in the same form as in the legacy path, but no branch below reads it.
                chartProducerMap.put("de.laures.cewolf.DatasetProducer.id",graphOptId+"_"+domainName+"_Data");
                boolean isEmpty = true;
                // Only pie, bar, stacked bar, line and timeseries names match; any other type
                // leaves isEmpty true, so stale files are removed and empty values are returned.
                if(chartType.equalsIgnoreCase("pie") || chartType.equalsIgnoreCase("pie3d")){
                    defaultPieDataSet = new DefaultPieDataset();
                    // For pies the two lists are parallel: xList[i] labels a slice and yList[i] is
                    // its integer value. yList must be at least as long as xList, or getInt
                    // throws.
                    JSONArray xList = ((JSONObject) resultMap.get("chartData")).getJSONArray("xList");
                    JSONArray yList = ((JSONObject) resultMap.get("chartData")).getJSONArray("yList");
                    int rowCount = xList.length();
                    for (int i = 0; i < rowCount; i++) {
                        // Each label becomes a pie key, so a repeated label replaces its earlier
                        // value instead of adding a slice; e.g. xList [a, a] with yList [3, 5]
                        // gives one slice a = 5.
                        defaultPieDataSet.setValue(xList.optString(i), yList.getInt(i));
                    }
                    List keyList = defaultPieDataSet.getKeys();
                    if(!keyList.isEmpty())
                    {
                        isEmpty = false;
                    }
                    chart =	ChartFactory.createPieChart3D("",(DefaultPieDataset) defaultPieDataSet, true, true, true);
                    ChartUtil.processPieCharts(chart,chartHash);
                    PiePlot3D piePlot3D  =	(PiePlot3D)chart.getPlot();
                    // Configures the tooltip and link
                    piePlot3D.setToolTipGenerator(new ADAPURLGenerator(graphMap));
                    piePlot3D.setURLGenerator(new ADAPURLGenerator(graphMap));
                }
                else if(chartType.equalsIgnoreCase("horizontalbar") || chartType.equalsIgnoreCase("horizontalbar3d") || chartType.equalsIgnoreCase("verticalbar") || chartType.equalsIgnoreCase("verticalbar3d")){
                    categoryDataset = new DefaultCategoryDataset();
                    JSONArray xList = ((JSONObject) resultMap.get("chartData")).getJSONArray("xList");
                    JSONArray yList = ((JSONObject) resultMap.get("chartData")).getJSONArray("yList");
                    // Simple bars use a single series named after the x-axis label, with one
                    // category per xList entry; e.g. xList [Mon, Tue], yList [4, 9] gives bars Mon
                    // = 4 and Tue = 9.
                    String xlabel = (String)graphMap.get("xlabel");
                    int rowCount = xList.length();
                    for(int i=0; i<rowCount ; i++) {
                        // getInt truncates fractional values, so a count of 2.7 is drawn as 2.
                        categoryDataset.addValue(yList.getInt(i), xlabel, xList.optString(i));
                    }
                    if(rowCount>0)
                    {
                        isEmpty = false;
                    }
                    CategoryAxis3D categoryAxis 	=  new CategoryAxis3D((String)graphMap.get("xlabel"));
                    ValueAxis valueAxis 		=  new NumberAxis3D((String)graphMap.get("ylabel"));
                    CategoryPlot categoryPlot = null;
                    BarRenderer3D barRenderer3D = new BarRenderer3D();
                        //Tooltip and Link
                    barRenderer3D.setToolTipGenerator(new ADAPURLGenerator(graphMap));
                    barRenderer3D.setItemURLGenerator(new ADAPURLGenerator(graphMap));
                    categoryPlot =	new CategoryPlot(categoryDataset, categoryAxis, valueAxis, barRenderer3D);
                    if((chartType.equalsIgnoreCase("horizontalbar3d")) || (chartType.equalsIgnoreCase("horizontalbar"))){
                        categoryPlot.setOrientation(PlotOrientation.HORIZONTAL);
                    }
                    else{
                        categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                    }
                    chart  = 	new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                    ChartUtil.processBarCharts(chart,chartHash);
                }
                else if(chartType.equalsIgnoreCase("stackedhorizontalbar") || chartType.equalsIgnoreCase("stackedverticalbar") || chartType.equalsIgnoreCase("stackedhorizontalbar3d") || chartType.equalsIgnoreCase("stackedverticalbar3d")){
                    // For stacked bars each yList element is a series object with "name" and a
                    // "data" array aligned with xList, and each series needs a name here.
                    categoryDataset =  new DefaultCategoryDataset();
                    JSONArray xList = ((JSONObject) resultMap.get("chartData")).getJSONArray("xList");
                    JSONArray yList = ((JSONObject) resultMap.get("chartData")).getJSONArray("yList");
                    int rowCount = xList.length();
                    int ylistLen = yList.length();
                    JSONObject temp;
                    // Each category i reads element i from every series. With xList [Mon, Tue] and
                    // series A [1, 2] and B [3, 4], Mon stacks A = 1 on B = 3 and Tue stacks 2 on
                    // 4. A data array shorter than xList throws.
                    for(int i=0; i < rowCount; i++) {
                        for(int j=0; j< ylistLen; j++) {
                            temp = yList.getJSONObject(j);
                            categoryDataset.addValue(temp.getJSONArray("data").getInt(i), temp.getString("name"), xList.getString(i));
                        }
                    }

                    // Emptiness depends only on the number of categories, so an empty yList with
                    // categories still counts as data.
                    if(rowCount>0)
                    {
                        isEmpty = false;
                    }
                    CategoryAxis3D categoryAxis  =  new CategoryAxis3D((String)graphMap.get("xlabel"));
                    ValueAxis valueAxis =  new NumberAxis3D((String)graphMap.get("ylabel"));
                    StackedBarRenderer3D stackedBarRender3d    =  new   StackedBarRenderer3D();
                    //Tooltip and Link
                    stackedBarRender3d.setToolTipGenerator(new ADAPURLGenerator(graphMap));
                    stackedBarRender3d.setItemURLGenerator(new ADAPURLGenerator(graphMap));
                    CategoryPlot categoryPlot = new CategoryPlot(categoryDataset, categoryAxis, valueAxis, stackedBarRender3d);
                    categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                    chart  =	new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                    ChartUtil.processStackedBarCharts(chart,chartHash);
                }
                else if(chartType.equalsIgnoreCase("line") || chartType.equalsIgnoreCase("timeseries")){
                     // "line" and "timeseries" share this branch: both become category line charts
                     // with xList entries as plain labels, not a date axis as in the legacy
                     // timeseries path.
                     categoryDataset = new DefaultCategoryDataset();
                    JSONArray xList = ((JSONObject) resultMap.get("chartData")).getJSONArray("xList");
                    JSONArray yList = ((JSONObject) resultMap.get("chartData")).getJSONArray("yList");
                    int yListLen = yList.length();
                    int rowCount = xList.length();
                    for(int i=0; i< rowCount ; i++) {
                        for(int j=0; j<yListLen ; j++)  {
                            JSONObject temp = yList.getJSONObject(j);
                            // A series without a name goes under "Series 1". Several unnamed
                            // series therefore share that key, and each later one overwrites the
                            // earlier values for the same category.
                            if(temp.has("name")) {
                                categoryDataset.addValue(temp.getJSONArray("data").getInt(i), temp.getString("name"), xList.getString(i));
                            } else {
                                categoryDataset.addValue(temp.getJSONArray("data").getInt(i), "Series 1", xList.getString(i));
                            }
                        }
                    }
                    if(rowCount>0)
                    {
                        isEmpty = false;
                    }
                    // No orientation or horizontal choice exists for line charts; they are always
                    // set to vertical below.
                    CategoryAxis3D categoryAxis 	=  new CategoryAxis3D((String)graphMap.get("xlabel"));
                    ValueAxis valueAxis 		=  new NumberAxis3D((String)graphMap.get("ylabel"));
                    CategoryPlot categoryPlot = null;
                    LineAndShapeRenderer lineAndShapeRenderer  =  new LineAndShapeRenderer();
                        //Configure tooltip and link
                        lineAndShapeRenderer.setToolTipGenerator(new ADAPURLGenerator(graphMap));
                        lineAndShapeRenderer.setItemURLGenerator(new ADAPURLGenerator(graphMap));
                        categoryPlot = new CategoryPlot(categoryDataset, categoryAxis, valueAxis, lineAndShapeRenderer);
                        categoryPlot.setOrientation(PlotOrientation.VERTICAL);
                        chart = new JFreeChart("",  JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
                        ChartUtil.processLineCharts(chart,chartHash);
                }
                // chart output directory
                String dirName = System.getProperty("server.home");
                // Same directory and naming scheme as the legacy renderer, so both write to the
                // same file names for the same graph id, domain and days.
                String baseChartDirectory = dirName+File.separator+"webapps"+File.separator+"adap"+File.separator+"cewolf_charts";
                File chartDir = new File(baseChartDirectory);
                if(!chartDir.exists()){
                    chartDir.mkdirs();
                }

                // Expected Map Name
                String mapName = graphOptId+"_"+domainName+"_"+days+"day";
                String chartName = mapName+"_Data";
                File imageFile = new File(baseChartDirectory+File.separator+chartName+".png");
                // From here on the steps match the legacy renderer: a non-empty chart is saved and
                // its image map written, and otherwise this name's old files are deleted.
                if(!isEmpty){
                    ChartRenderingInfo chartRenderingInfo = new ChartRenderingInfo(new StandardEntityCollection());
                    // Image size depends on export mode and chart type
                    if(isExport == 0){
                        ChartUtilities.saveChartAsPNG(imageFile, chart, 250, 180, chartRenderingInfo);
                    }
                    else{
                        // With export fixed on, this exact-case "pie3d" test is the only size
                        // decision: 350x180 for "pie3d" and 450x360 for everything else.
                        if(chartType.equals("pie3d")){
                            ChartUtilities.saveChartAsPNG(imageFile, chart, 350, 180, chartRenderingInfo);
                        }else{
                            ChartUtilities.saveChartAsPNG(imageFile, chart, 450, 360, chartRenderingInfo);
                        }
                    }

                    // The HTML holds only the image-map markup named by mapName; the PNG is
                    // written beside it as a separate file.
                    htmlFileName = chartName+".html";
                    File htmlFile = new File(baseChartDirectory+File.separator+htmlFileName);
                    OutputStream outStream =  new BufferedOutputStream(new FileOutputStream(htmlFile));
                    PrintWriter writer = new PrintWriter(outStream);
                    imageMap = ImageMapUtilities.getImageMap(mapName, chartRenderingInfo);
                    writer.println(imageMap);
                    writer.close();
                }
                else{
                    // Removes leftovers from an earlier run with data for this name, so an empty
                    // result leaves no outdated image behind. Delete failures are printed and
                    // ignored.
                    try{
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                        File htmlFile = new File(baseChartDirectory+File.separator+chartName+".html");
                        if(htmlFile.exists()){
                            htmlFile.delete();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                //htmlFileName output set here
                props.put("htmlFileName",htmlFileName);
                props.put("imageMap",imageMap);
		return props;
	}

        /**
         * Entry point that returns only the HTML image-map file name, "" when no chart was
         * written. It passes null for className; neither renderer reads it in the shown code.
         */
        public String generateGraph(Long graphOptId, String domainName, Long days, ArrayList<HashMap> paramList) throws Exception {
            Properties props;
            // Only a data-engine view combined with days equal to 0 takes the data-engine path;
            // data-engine views with a non-zero range still use the legacy renderer. A null days
            // throws a NullPointerException once the view test passes.
            if(DE.deLegacyViewHandler().isDEView(graphOptId) && days.equals(0L)){
                props = this.generateDEGraph(graphOptId, domainName, days, null, paramList);
                // The Properties value is always a String here, so toString simply returns the
                // stored name.
                return props.get("htmlFileName").toString();
            }
            // Calls the five-argument overload, which returns Properties, not this four-argument
            // String version.
            props = this.generateGraph(graphOptId, domainName, days, null, paramList);
            return props.get("htmlFileName").toString(); 
        }
}
