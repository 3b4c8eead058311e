package com.dalvorio.imagebrowser

/**
 * One image for the browser: a local file path or a URL. The app always passes type 1 (a plain image).
 */
class MultiplexImage(val path: String?, val type: Int)
