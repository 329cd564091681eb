/*
 * An empty AppCompatActivity with no behaviour of its own.
 */
package cm.largeboard.main

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
