// Stand-in for the maker's framework: the app's ad settings (none are read here).
package core.base.monetization.ads

class AdsSettings
