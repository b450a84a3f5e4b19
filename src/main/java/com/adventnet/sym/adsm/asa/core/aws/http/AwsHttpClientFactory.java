/*
 * Builds the Apache HttpClient used for AWS calls from AwsHttpClientOptions. It configures a
 * pooled connection manager with keep-alive sockets and timeouts, eviction of expired and idle
 * connections, custom keep-alive and redirect strategies, and an optional proxy taken from the
 * global proxy settings. Timeouts are applied both to the pool's default socket config and to the
 * default request config.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.json.JSONObject;

public class AwsHttpClientFactory {

	public static CloseableHttpClient createClient(AwsHttpClientOptions options){

		HttpClientBuilder httpClientBuilder = HttpClients.custom();

		// setting up default connection manager
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		connectionManager.setMaxTotal(options.getTotalMaxConnection());
		connectionManager.setDefaultMaxPerRoute(options.getMaxConnectionPerRoute());
		connectionManager.setValidateAfterInactivity(options.getValidateAfterInActivity());
		connectionManager.setDefaultSocketConfig(SocketConfig.copy(SocketConfig.DEFAULT).setSoKeepAlive(true)
				.setSoTimeout(options.getSocketTimeout())
				.build());
		httpClientBuilder.setConnectionManager(connectionManager);
		// Not shared, so closing the built client also shuts down this pool.
		httpClientBuilder.setConnectionManagerShared(false);

		// cleaning connections
		httpClientBuilder.evictExpiredConnections();
		httpClientBuilder.evictIdleConnections(options.getMaxIdleTimeForConnection(), TimeUnit.MILLISECONDS);
		httpClientBuilder.setKeepAliveStrategy(new AwsKeepAliveStrategy(options.getKeepAliveDuration()));
		httpClientBuilder.setRedirectStrategy(new AwsRedirectStrategy());

		// setting up proxy if available
		setProxyIfAvailable(httpClientBuilder);

		// The connection timeout bounds both waiting for a pooled connection and opening the TCP
		// connection.
		RequestConfig reqConfig = RequestConfig.copy(RequestConfig.DEFAULT)
				.setConnectionRequestTimeout(options.getConnectionTimeout())
				.setConnectTimeout(options.getConnectionTimeout())
				.setSocketTimeout(options.getSocketTimeout())
				.build();

		httpClientBuilder.setDefaultRequestConfig(reqConfig);

		return httpClientBuilder.build();
	}

	/**
	 * Sets a proxy only when the settings contain a non-empty server name and a non-zero port.
	 * Proxy credentials are added only when a user name is present, and they are scoped to that
	 * proxy host.
	 */
	private static void setProxyIfAvailable(HttpClientBuilder httpClientBuilder) {

		JSONObject proxySettings = ProxyHandler.getProxySettings();
		if(!proxySettings.isEmpty()){
			String serverName = proxySettings.optString("SERVER_NAME");
			int port = proxySettings.optInt("PORT");

			if(serverName.isEmpty() || port == 0){
				return;
			}

			HttpHost proxyHost = new HttpHost(serverName, port);
			httpClientBuilder.setProxy(proxyHost);

			String userName = proxySettings.optString("USER_NAME");
			String password = proxySettings.optString("PASSWORD");

			if(!userName.isEmpty()){
				BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(new AuthScope(proxyHost), new UsernamePasswordCredentials(userName, password));

				httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
				httpClientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
			}
		}
	}
}
