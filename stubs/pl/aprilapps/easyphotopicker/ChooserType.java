// Stand-in for EasyImage 3's ChooserType: which pickers the chooser offers.
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
  CAMERA_AND_GALLERY
}
