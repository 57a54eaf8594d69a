// Stand-in for the maker's framework: the store that sells the premium offer.
package lib.base.modules.store

enum class Store {
    GOOGLE_PLAY
}
