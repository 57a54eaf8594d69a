// Stand-in for the maker's framework: the activity its modules are built around.
package lib.base.core.main

import androidx.appcompat.app.AppCompatActivity

open class CoreMainActivity : AppCompatActivity()
