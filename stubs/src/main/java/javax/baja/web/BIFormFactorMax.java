// Stand-in for the host: marks a web view that fills the whole browser page.
package javax.baja.web;

public interface BIFormFactorMax
{
}
