// Stand-in for AE2's ISubMenu (AE2 is not served): a menu opened from another menu of the same host.
package appeng.menu;

public interface ISubMenu {
}
