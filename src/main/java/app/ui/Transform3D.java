package app.ui;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;
import com.dorbeno.j2me.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * View Transformation module using plain old fixed point.
 */
public final class Transform3D
{
  /**
   * Shared static scratch buffers, so calls must not overlap. projectPoint uses whatever the last
   * combine stored.
   */
  private static int[][] combined = new int[4][4];
  private static int[][] saved = new int[4][4];
  private static int[] flat = new int[16];
  static public int[][][] keyframes;
  static public int[] frameTimes;
  private static int baseX = 0, baseY = 0;
  private static int xLimit = 128;
  private static int yLimit = 160;
  private static int xScale = 128 >> 1;
  private static int yScale = 160 >> 1;
  private static Plane plane = new Plane();
  private static Plane tempPlane = new Plane();
  private static int[] point = new int[3];
  private static int[] normal = new int[3];

  /**
   * Calculates the matrix product a*b, derives the view plane from the third
   * column of a and the given view point, and stores the product flattened
   * for use by projectPoint.
   */
  public static void combine( int[][] a, int[][] b, int[] view_point )
  {
    {
      int[][] c = combined;
      int[][] d = b;
      int[][] e = a;
      int[][] f = c;

      for( int i = 0; i < 4; i ++ )
      {
        // Row-vector product f = a*b in 16.16 fixed point, where 65536 is 1.0.
        f[i][0] = FixedPoint.mul(e[i][0], d[0][0]) + FixedPoint.mul(e[i][1], d[1][0]) + FixedPoint.mul(e[i][2], d[2][0])
                + FixedPoint.mul(e[i][3], d[3][0]);

        f[i][1] = FixedPoint.mul(e[i][0], d[0][1]) + FixedPoint.mul(e[i][1], d[1][1]) + FixedPoint.mul(e[i][2], d[2][1])
                + FixedPoint.mul(e[i][3], d[3][1]);

        f[i][2] = FixedPoint.mul(e[i][0], d[0][2]) + FixedPoint.mul(e[i][1], d[1][2]) + FixedPoint.mul(e[i][2], d[2][2])
                + FixedPoint.mul(e[i][3], d[3][2]);

        f[i][3] = FixedPoint.mul(e[i][0], d[0][3]) + FixedPoint.mul(e[i][1], d[1][3]) + FixedPoint.mul(e[i][2], d[2][3])
                + FixedPoint.mul(e[i][3], d[3][3]);
      }
    }

    // Column 2 of a holds dir when a was built by setBasis, so the plane faces the view direction,
    // with distance dot(view point, dir).
    Transform3D.normal[0] = a[0][2];
    Transform3D.normal[1] = a[1][2];
    Transform3D.normal[2] = a[2][2];

    Transform3D.point[0] = view_point[ 0 ];
    Transform3D.point[1] = view_point[ 1 ];
    Transform3D.point[2] = view_point[ 2 ];

    Transform3D.tempPlane.normal = Transform3D.normal;
    Transform3D.tempPlane.distance = VecMath.dot( Transform3D.point, Transform3D.normal );

    // saved = combined
    {
      for( int index = 0; index < 4; index ++ )
      {
        int[] fref = combined[index];
        int[] tref = saved[index];
        for( int index2 = 0; index2 < 4; index2 ++ )
        {
          tref[index2] = fref[index2];
        }
      }
    }

    plane.normal = tempPlane.normal;
    plane.distance = tempPlane.distance;

    // flat = saved, row by row
    {
      int base = 0;
      for( int row = 0; row < 4; row ++ )
      {

        for( int index = 0; index < 4; index ++ )
        {

          // flat index is row*4 + col, so m[12..14] is row 3, the translation row.
          flat[ base + index] = saved[ row ][ index ];
        }
        base += 4;
      }
    }
  }

  /**
   * Loads a set of keyframes: a count, then for each frame a 4x3 matrix and a time.
   * The values of the last matrix row are scaled down by ten.
   */
  static public int loadKeyframes( String keyfile, int start, int end )
  {
    int numKeyframes = 0;

    InputStream is = Application.gameApp.getClass().getResourceAsStream(keyfile);

    DataInputStream dis = new DataInputStream(is);

    try
    {
      // Any read failure is swallowed; frames not yet read stay zero, and the count read from the
      // file is still returned.
      numKeyframes = dis.readInt();
      keyframes = new int[ numKeyframes ][ 4 ][ 3 ];
      frameTimes = new int[numKeyframes];
      for( int i = 0; i < numKeyframes; i ++ )
      {
        for( int j = 0; j < 4; j ++ )
        {
          for( int k = 0; k < 3; k ++ )
          {
            keyframes[i][j][k] = dis.readInt();

            if( j == 3 )
            {
              // 65536/10 is 6553, so this scales by 6553/65536. For example, 10.0 (655360) becomes
              // 65530, just under 1.0.
              keyframes[i][j][k] = FixedPoint.mul( keyframes[i][j][k], 65536 / 10 );
            }
            if( j == 3 && k == 2 )
            {
              keyframes[i][j][k] = keyframes[i][j][k];
            }
          }
        } // next j

        frameTimes[i] = dis.readInt();
      } // next i
    }
    catch( Exception e )
    {
    }
    finally
    {
      try
      {
        dis.close();
      }
      catch( Exception e )
      {
      }
    }

    return numKeyframes;
  }

  /**
   * Sets the viewport size used to scale projected points; the start
   * coordinates are not used and the origin is reset to 0,0.
   */
  public static void setViewport( int xstart, int ystart, int width, int height )
  {
    xLimit = width;
    yLimit = height;
    // Projected x/w spans -1..1 and +1 shifts it to 0..2, so half the size maps it across the
    // viewport. For example, width 128 gives scale 64, and x/w = 0 lands on 64.0.
    xScale = xLimit >> 1;
    yScale = yLimit >> 1;
    baseX = 0;
    baseY = 0;
  }

  /**
   * Builds the view matrix c for a viewer at the given point, with the right,
   * up and dir vectors as its axes.
   */
  public static void setBasis( int[][] c, int[] point, int[] right, int up[], int dir[] )
  {
    {
      int[][] matrx = c;

      matrx[0][0] = right[0];
      matrx[1][0] = right[1];
      matrx[2][0] = right[2];

      matrx[0][1] = up[0];
      matrx[1][1] = up[1];
      matrx[2][1] = up[2];

      matrx[0][2] = dir[0];
      matrx[1][2] = dir[1];
      matrx[2][2] = dir[2];

      // Each translation is minus the dot of an axis with the viewer point, so the viewer maps to
      // the origin. For example, point (0,0,5) with dir (0,0,1) gives -5.
      matrx[3][0] = -VecMath.dot( right, point );
      matrx[3][1] = -VecMath.dot( up, point );
      matrx[3][2] = -VecMath.dot( dir, point );

      matrx[0][3] = 0;
      matrx[1][3] = 0;
      matrx[2][3] = 0;
      matrx[3][3] = 65536;
    }
  }

  /**
   * Builds the projection matrix c from the near and far plane distances,
   * the field of view and the pixel aspect ratio.
   */
  public static void buildFrustum( int c[][], int near_plane, int far_plane, int XFOVscale, int pixdaspr )
  {
    // Focal scale from half the field of view
    int focalY = FixedPoint.div( FixedPoint.sin( FixedPoint.mul( XFOVscale, 32768 ) + 4194304 ), FixedPoint.sin( FixedPoint.mul( XFOVscale, 32768 ) ) );
    // 32768 is 0.5, so focalY comes from half the field of view; focalX divides it by the pixel
    // aspect ratio.
    int focalX = FixedPoint.div( focalY, pixdaspr );
    // With c[3][2] = -depthScale*near and w = z, depth becomes far*(z-near)/(far-near): 0 at the
    // near plane and 1.0 at the far one. For example, near 1, far 11, z 1 gives 0.
    int depthScale = FixedPoint.div( far_plane, far_plane - near_plane );

    c[0][0] = focalX;
    c[0][1] = 0;
    c[0][2] = 0;
    c[0][3] = 0;

    c[1][0] = 0;
    c[1][1] = focalY;
    c[1][2] = 0;
    c[1][3] = 0;

    c[2][0] = 0;
    c[2][1] = 0;
    c[2][2] = depthScale;
    c[2][3] = 65536;

    c[3][0] = 0;
    c[3][1] = 0;
    c[3][2] = -FixedPoint.mul( depthScale, near_plane );
    c[3][3] = 0;
  }

  /**
   * Projects the given vertex with the flattened matrix into viewport
   * coordinates. screenPoint receives x, y, depth and 1/w.
   * Returns false if the projected depth is negative.
   */
  public static boolean projectPoint( int[] screenPoint, int[] vertex )
  {
    int[] m = flat;
    screenPoint[0] = FixedPoint.mul( vertex[0], m[0] ) + FixedPoint.mul( vertex[1], m[4] )
            + FixedPoint.mul( vertex[2], m[8] ) + m[12];
    screenPoint[1] = FixedPoint.mul( vertex[0], m[1] ) + FixedPoint.mul( vertex[1], m[5] )
            + FixedPoint.mul( vertex[2], m[9] ) + m[13];
    screenPoint[2] = FixedPoint.mul( vertex[0], m[2] ) + FixedPoint.mul( vertex[1], m[6] )
            + FixedPoint.mul( vertex[2], m[10] ) + m[14];
    screenPoint[3] = FixedPoint.mul( vertex[0], m[3] ) + FixedPoint.mul( vertex[1], m[7] )
            + FixedPoint.mul( vertex[2], m[11] ) + m[15];

    // Points in front of the near plane give negative depth, so the return value is false. The x
    // and y results stay in 16.16 pixels.
    int invW = FixedPoint.div( 65536, screenPoint[3] );
    screenPoint[0] = FixedPoint.mul( screenPoint[0], -invW ) + 65536;
    screenPoint[0] = screenPoint[0] * xScale + baseX;
    screenPoint[1] = FixedPoint.mul( screenPoint[1], -invW ) + 65536;
    screenPoint[1] = screenPoint[1] * yScale + baseY;
    screenPoint[2] = FixedPoint.mul( screenPoint[2], invW );
    screenPoint[3] = invW;
    return screenPoint[2] >= 0;
  }
}
