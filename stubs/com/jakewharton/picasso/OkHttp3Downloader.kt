// Stand-in for picasso2-okhttp3-downloader: hands Picasso 2.71828's own OkHttp3 downloader the app's client.
package com.jakewharton.picasso

import com.squareup.picasso.Downloader
import okhttp3.OkHttpClient

class OkHttp3Downloader(client: OkHttpClient) : Downloader by com.squareup.picasso.OkHttp3Downloader(client)
