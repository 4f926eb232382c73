package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the stand-in server knows from its data files (stubs/server/data): the open cities of
 * config.dat, the goods types of the file it names, the shops' and goods' XML, and the *.txt tables.
 */
final class Catalog {

    static final String STATIC = "static.market.example";

    static final class City {
        String name, baiduCode, selfCode;
        double lat, lng;
        BigDecimal sendCharge, threshold;
    }

    static final class Shop {
        String id, name;
        City city;
        double lat, lng;
        boolean ownSendConfig;
        BigDecimal sendCharge, sendPrice;
        int deals;
        final List<Goods> goods = new ArrayList<>();
    }

    static final class Goods {
        String id, modelId, name, typeId;
        Shop shop;
        BigDecimal price;
        int stock, sales;
    }

    final File dir;
    final Map<String, City> cities = new LinkedHashMap<>(); // by Baidu code
    final List<String> typeIds = new ArrayList<>();        // goods-type file order
    final Map<String, Shop> shops = new TreeMap<>();
    final Map<String, Goods> goods = new TreeMap<>();       // by goods id
    final Map<String, Goods> models = new LinkedHashMap<>(); // by model id

    Catalog(File dir) throws Exception {
        this.dir = dir;
        File client = new File(dir, STATIC + "/xml/client");
        Map<String, String> config = new LinkedHashMap<>();
        for (String line : read(new File(client, "config.dat"))) {
            int eq = line.indexOf('=');
            if (eq > 0) config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(config.get("cityConfig"));
        while (m.find()) {
            Map<String, String> f = new LinkedHashMap<>();
            Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",]*)\"?").matcher(m.group(1));
            while (kv.find()) f.put(kv.group(1), kv.group(2));
            City c = new City();
            c.name = f.get("cityname");
            c.baiduCode = f.get("baiducode");
            c.selfCode = f.get("selfcode");
            c.lat = Double.parseDouble(f.get("defaultlatitude"));
            c.lng = Double.parseDouble(f.get("defaultlongitude"));
            c.sendCharge = new BigDecimal(f.get("sendcharge"));
            c.threshold = new BigDecimal(f.get("sendchargeThreshold"));
            cities.put(c.baiduCode, c);
        }
        for (String line : read(new File(client, config.get("goodstypefile")))) {
            typeIds.add(line.split("\\|")[0].trim());
        }
        for (File f : list(new File(dir, STATIC + "/xml/shops"))) {
            Document d = xml(f);
            Shop s = new Shop();
            s.id = text(d, "Id");
            s.name = text(d, "Name");
            s.lat = Double.parseDouble(text(d, "Latitude"));
            s.lng = Double.parseDouble(text(d, "Longitude"));
            s.ownSendConfig = !"2".equals(text(d, "IsDefaultSendConfig"));
            s.sendCharge = new BigDecimal(text(d, "SendCharge"));
            s.sendPrice = new BigDecimal(text(d, "SendPrice"));
            s.deals = Integer.parseInt(text(d, "Deals"));
            for (City c : cities.values()) {
                if (c.selfCode.equals(s.id.substring(1, 2))) s.city = c;
            }
            shops.put(s.id, s);
        }
        for (File f : list(new File(dir, STATIC + "/xml/goods"))) {
            Document d = xml(f);
            Goods g = new Goods();
            g.id = text(d, "Id");
            g.name = text(d, "Name");
            g.typeId = text(d, "Typeid");
            g.shop = shops.get(text(d, "ShopId"));
            g.price = new BigDecimal(text(d, "Disprice"));
            g.stock = Integer.parseInt(text(d, "Stock"));
            g.sales = Integer.parseInt(text(d, "Sales"));
            Element model = (Element) d.getElementsByTagName("GoodsModel").item(0);
            g.modelId = model.getElementsByTagName("Id").item(0).getTextContent().trim();
            g.shop.goods.add(g);
            goods.put(g.id, g);
            models.put(g.modelId, g);
        }
    }

    /** A *.txt table of the data folder: one String[] per line, fields split on "|". */
    List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : read(new File(dir, name))) {
            if (!line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    /** The city of a Baidu city code, or null. */
    City city(String baiduCode) {
        return cities.get(baiduCode);
    }

    /** Send charge and free-delivery threshold: the shop's own, or the city's when it says so. */
    BigDecimal sendCharge(Shop s) {
        return s.ownSendConfig ? s.sendCharge : s.city.sendCharge;
    }

    BigDecimal threshold(Shop s) {
        return s.ownSendConfig ? s.sendPrice : s.city.threshold;
    }

    /** Metres between two positions (haversine). */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static List<String> read(File f) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!l.trim().isEmpty()) lines.add(l.trim());
        }
        return lines;
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles((d, n) -> n.endsWith(".xml"));
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static Document xml(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    private static String text(Document d, String tag) {
        NodeList n = d.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }
}
