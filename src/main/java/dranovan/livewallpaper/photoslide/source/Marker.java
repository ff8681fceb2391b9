package dranovan.livewallpaper.photoslide.source;

// Empty marker interface
interface Marker {

}
