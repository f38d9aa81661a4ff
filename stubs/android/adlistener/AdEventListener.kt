// Stand-in for the house-ads library's listener interface (see com/sosoft/housead).
package adlistener

interface AdEventListener {
    fun onApplicationLeft()
    fun onAdLoaded()
    fun onAdClosed()
    fun onAdFailedToLoad(exception: Exception)
    fun onAdShown()
}
