// Stand-in for the host: a licensed feature.
package javax.baja.license;

public interface Feature
{
  void check();
}
