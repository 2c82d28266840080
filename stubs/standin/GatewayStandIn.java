// Stand-in for the payment gateways (Alipay's open API and WeChat Pay's API), which are billing services and are
// not rebuilt: a small local HTTP server that keeps its trades in memory. Not part of the component's behaviour.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.springframework.util.StreamUtils;

/**
 * Starts the stand-in gateways on one port of this machine: Alipay under /alipay/, WeChat Pay under /wechat/.
 * Usage: GatewayStandIn [port] [WeChat Pay merchant key] (default 8090, and a key it makes and prints).
 */
public class GatewayStandIn {

    private final HttpServer server;
    private final AlipayStandIn alipay = new AlipayStandIn();
    private final String wechatPayKey;

    public GatewayStandIn(int port, String wechatPayKey) throws IOException {
        this.wechatPayKey = wechatPayKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/alipay/", alipay);
        server.createContext("/wechat/", new WechatPayStandIn(wechatPayKey));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn standIn = new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : java.util.UUID.randomUUID().toString().replace("-", ""));
        System.out.println("Stand-in gateways listening on " + standIn.baseUrl());
        System.out.println("Alipay gateway: " + standIn.baseUrl() + "/alipay/gateway.do");
        System.out.println("Alipay public key (the merchants' aliPublicKey): " + standIn.alipay().publicKey());
        System.out.println("WeChat Pay gateway: " + standIn.baseUrl() + "/wechat");
        System.out.println("WeChat Pay merchant key (the merchants' key): " + standIn.wechatPayKey);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public AlipayStandIn alipay() {
        return alipay;
    }

    public void stop() {
        server.stop(0);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
